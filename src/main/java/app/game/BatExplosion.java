package app.game;

/**
 * A bat of PieceLayer: flies diagonally, bounces off the walls and the cells with bit 23, and dies
 * when a ball hits it.
 */
public final class BatExplosion
	extends Displacement {

	public SpriteLayer owner;
	public boolean blinking;
	public boolean dying;
	public int timer;

	public BatExplosion(SpriteLayer owner) {
		this.owner = owner;
	}

	/**
	 * dirX and dirY are -1 or 1; the bat moves 2 units a tick on each axis, with a half-size of 6
	 * units to match its 12 px frame.
	 */
	public final void reset(int x, int y, int dirX, int dirY) {
		super.init(x, y, 393216, 393216, dirX * 131072, dirY * 131072);
		this.dying = false;
		this.timer = 0;
	}

	public final void tick() {
		if (this.dying) {
			// PieceLayer draws the nine frames 28 + timer * 14, then the bat goes.
			if (++this.timer == 9) {
				this.owner.scheduleRemoval(this);
			}
		} else {
			this.blinking = !this.blinking;
		}
	}

	public final void onHit(CollisionResolver hit) {
		// Only a ball's hit is of type 0 (ScoreLayer's checkSprite); a wall or a cell only bounces
		// the bat.
		if (hit.hitType == 0) {
			this.dying = true;
			this.active = false;
			this.velX = this.velY = 0;
			this.owner.game.addScore(100);
			this.owner.game.soundOwner.play(6, false);
		}
	}
}
