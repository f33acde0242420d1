package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * The player's paddle: half-size width by 5.5 units, its top at 212 units. paddleSizes holds its
 * half-height and its narrow, normal and wide half-widths.
 */
public final class Paddle
	extends Actor {

	/** While set, the paddle catches balls; cooldown is the contacts left before it stops. */
	public boolean sticky;
	public int cooldown;

	private GameScreen game;
	private int targetWidth;
	private boolean laser;
	private boolean fireHeld;
	private int fireDelay;
	private int moveDir;
	/** Ticks left in the death sequence, 0 when none runs. */
	private int deathTimer;

	public Paddle(GameScreen game) {
		this.game = game;
	}

	/**
	 * Serves a ball on a paddle of normal width and no power. A level start centres it (112 units)
	 * and drops the keys held; a ball after a lost life keeps its x.
	 */
	public final void resetPaddle(boolean centre) {
		super.init(centre ? 7340032 : this.x, 14254080, paddleSizes[2], paddleSizes[0], 0, 0);
		if (centre) {
			this.stopPaddle();
		}
		this.targetWidth = paddleSizes[2];
		this.laser = false;
		this.setSticky(false);
		this.deathTimer = 0;
		// Mines left in the paddle's two rows would meet the new ball at once.
		this.game.board.clearEdgeRows();
		this.game.balls.spawnBubbles();
	}

	public final void setMoveDir(int dir) {
		this.moveDir = dir;
	}

	/**
	 * Stops only when still moving that way, so releasing one arrow keeps the other's move.
	 */
	public final void stopMoving(int dir) {
		if (this.moveDir == dir) {
			this.moveDir = 0;
		}
	}

	public final void stopPaddle() {
		this.moveDir = 0;
		this.velX = 0;
		this.fireHeld = false;
	}

	/**
	 * A press first launches the balls that ride the paddle; only when none rode does it hold the
	 * laser's fire.
	 */
	public final void setFireHeld(boolean held) {
		this.fireHeld = held && !this.game.balls.launchBubbles();
		this.fireDelay = 0;
	}

	public final void move(int dt) {
		super.move(dt);
		// The half-width keeps the paddle inside the 224-unit field.
		if (this.x < this.width) {
			this.x = this.width;
		} else if (this.x > 14680064 - this.width) {
			this.x = 14680064 - this.width;
		}
	}

	/**
	 * Runs first in every tick: one unit a tick toward the width the power-ups set, and the speed
	 * the keys ask for, 8 units a tick.
	 */
	public final void updateWidth() {
		if (this.width < this.targetWidth) {
			this.width += 65536;
		} else if (this.width > this.targetWidth) {
			this.width -= 65536;
		}
		this.velX = this.active ? this.moveDir * 524288 : 0;
	}

	/**
	 * Runs last in every tick: the laser's fire while held, and the death sequence.
	 */
	public final void updateLogic() {
		// A held FIRE shoots a pair every fifth tick.
		if (this.fireHeld && this.laser && this.active && --this.fireDelay <= 0) {
			this.fireDelay = 5;
			this.game.shots.fire();
		}

		// The life goes one tick before the new ball, so that GameScreen's check has ended the
		// game by then when it was the last one.
		if (this.deathTimer > 0) {
			if (--this.deathTimer == 1) {
				this.game.addLives(-1);
			} else if (this.deathTimer == 0 && this.game.state != 4) {
				this.resetPaddle(false);
			}
		}
	}

	/**
	 * ScoreLayer calls this every tick while no ball is left, so only the first call starts the
	 * paddle's end.
	 */
	public final void requestDeathSequence() {
		if (this.active) {
			this.active = false;
			this.fireHeld = false;
			this.deathTimer = 10;
			// No multiball, and no room for one, until the next ball is served.
			this.game.balls.setVisible(false);
		}
	}

	public final void widen() {
		this.targetWidth = paddleSizes[3];
	}

	public final void narrow() {
		this.targetWidth = paddleSizes[1];
	}

	public final void enableLaser() {
		this.laser = true;
	}

	public final void addLife() {
		this.game.addLives(1);
	}

	/**
	 * CollisionResolver spends one cooldown step a contact and ends sticky at zero, so six steps
	 * catch the ball five times.
	 */
	public final void setSticky(boolean sticky) {
		this.sticky = sticky;
		this.cooldown = sticky ? 6 : 0;
	}

	public final boolean canLaunch() {
		return this.sticky;
	}

	public final void drawPaddle(Graphics g, boolean[][] dirty) {
		int left, top, w, h, frameX, frameY;
		if (this.active) {
			// The body is cut from the sheet at its current width.
			w = this.width >> 15;
			h = 11;
			left = this.x - this.width >> 16;
			top = this.y - this.height >> 16;
			frameX = 0;
			frameY = 49;
		} else if (this.deathTimer > 1) {
			// The end runs the 14 px explosion frames from x 28, as a dying bat does.
			w = h = 14;
			left = this.x - 458752 >> 16;
			top = this.y - 458752 >> 16;
			frameX = 28 + (9 - this.deathTimer) * 14;
			frameY = 0;
		} else {
			return;
		}
		this.game.imgSprites.drawFrame(g, frameX, frameY, left, top, w, h);
		GameScreen.markDirty(dirty, left, top, w, h);
	}
}
