package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * A block that waits on its row until the switch of value 1 activates it, then slides along that
 * row and off the field, activating each cell it passes (Board.activate).
 */
public final class SlidingBar {

	private GameScreen game;
	/** Cell row, the cell column under the centre, and the direction: 1 right, -1 left. */
	private int row;
	private int col;
	private int dir;
	/** Left edge, 16.16 playfield units. */
	private int x;
	/** The level has a bar and it has not yet left the field. */
	private boolean placed;
	private boolean moving;

	public SlidingBar(GameScreen game) {
		this.game = game;
	}

	public final void reset() {
		this.placed = this.moving = false;
	}

	/**
	 * The level's three trailing bytes: cell row, start column, direction; direction 0 means the
	 * level has no bar.
	 */
	public final void start(int row, int col, int dir) {
		this.row = row;
		this.col = col;
		this.dir = dir;
		this.x = col * 917504;
		this.placed = dir != 0;
	}

	public final void activate() {
		this.moving = this.placed;
	}

	public final void step() {
		if (this.moving) {
			// 2 units a tick; 458752 (7.0) is half a cell, so the centre picks the cell.
			this.x += this.dir * 131072;
			int centre = (this.x + 458752) / 917504;
			if (this.x + 458752 < 0 || centre > 15) {
				this.placed = this.moving = false;
			} else if (centre != this.col) {
				this.col = centre;
				this.game.board.activate(centre, this.row);
			}
		}
	}

	public final void draw(Graphics g, boolean[][] dirty) {
		if (this.placed) {
			int drawX = this.x >> 16;
			int drawY = this.row * 14;
			// The sprite sheet's 14 px block at 334, 23 (entry 18 of Tables' frame table).
			this.game.imgSprites.drawFrame(g, 334, 23, drawX, drawY, 14, 14);
			GameScreen.markDirty(dirty, drawX, drawY, 14, 14);
		}
	}
}
