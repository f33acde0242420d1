package app.game;

/**
 * A ball of ScoreLayer. It rides the paddle until launched; positions and speeds are 16.16 fixed
 * point in playfield units.
 */
public final class Projectile2
	extends Displacement {

	/** Length of the velocity; limit follows it, so moving-pair hits keep the ball at this speed. */
	public int speed;

	/** The paddle the ball rides, or null once it flies. */
	private Actor paddle;
	private int offsetX;

	/**
	 * Rides the paddle: centred, or where it landed when keepOffset is set (a sticky catch).
	 */
	public final void attachTo(Actor paddle, boolean keepOffset) {
		this.paddle = paddle;
		this.offsetX = keepOffset ? this.x - paddle.x : 0;
		this.x = this.prevX = paddle.x + this.offsetX;
		this.velX = this.velY = 0;
		// A riding ball takes no part in collisions.
		this.active = false;
	}

	/**
	 * Returns true when the ball was riding and now leaves straight up at its speed.
	 */
	public final boolean launch() {
		if (this.paddle == null) {
			return false;
		}
		this.paddle = null;
		this.active = true;
		this.velX = 0;
		this.velY = -this.speed;
		this.limit = this.speed;
		return true;
	}

	/**
	 * Same direction at the new speed.
	 */
	public final void setSpeed(int speed) {
		this.speed = this.limit = speed;
		// A riding ball has no direction yet, and launch gives it the speed.
		if (this.velX != 0 || this.velY != 0) {
			this.rescale();
		}
	}

	/**
	 * A free ball at x, y heading along (dx, dy), which need not be of unit length.
	 */
	public final void reset(int x, int y, int dx, int dy, int speed) {
		super.init(x, y, 229376, 229376, dx, dy);
		this.paddle = null;
		this.setSpeed(speed);
	}

	public final void move(int dt) {
		if (this.paddle != null) {
			this.prevX = this.x;
			this.prevY = this.y;
			this.x = this.paddle.x + this.offsetX;
		} else {
			super.move(dt);
		}
	}

	public final void interpolate(int alpha) {
		// The paddle is rewound before the balls, so a riding ball follows it there.
		if (this.paddle != null) {
			this.x = this.paddle.x + this.offsetX;
		} else {
			super.interpolate(alpha);
		}
	}
}
