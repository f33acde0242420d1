/*
 * Holds a box's size, current and previous position, and velocity. move steps the position by
 * velocity times a time slice. interpolate pulls the position back toward the previous one by a
 * fraction alpha. onHit does nothing unless a subclass overrides it.
 */
package app.game;

public class Actor
	implements Tables {

	public int width;
	public int height;

	public int prevX;
	public int prevY;
	public int x;
	public int y;

	public int velX;
	public int velY;

	public boolean active;

	public final void init(int x, int y, int width, int height, int velX, int velY) {

		this.width = width;
		this.height = height;

		this.velX = velX;
		this.velY = velY;

		this.x = prevX = x;
		this.y = prevY = y;

		active = true;
	}

	public void move(int dt) {

		prevX = x;
		prevY = y;

		x += FixedMath.mulFixed(velX, dt);
		y += FixedMath.mulFixed(velY, dt);
	}

	public void interpolate(int alpha) {
		
		x = prevX + FixedMath.mulFixed(alpha, x - prevX);
		y = prevY + FixedMath.mulFixed(alpha, y - prevY);
	}
	
	public void onHit(CollisionResolver actor) {
	}
}
