package app.game;

public class Displacement extends Actor {

	private int minDx, minDy, maxDx, maxDy;
	
	public int shift = 0;
	
	protected int limit;
	private boolean hasClamp;
	private boolean locked;
	
	/**
	 * Returns true only for the first contact since the last apply, so the caller queues each
	 * instance once per step.
	 */
	public final boolean tryBegin() {
		if (!locked) {
			maxDy = maxDx = minDy = minDx = 0;
			hasClamp = false;
			locked = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Keeps only the most negative and the most positive push on each axis: x pushes of -3, -5 and
	 * 2 add -3 in total.
	 */
	public final void accumulate(int dx, int dy, boolean clamp) {
		hasClamp |= clamp;

		// Resolve penetration
		if (dx < 0)
			minDx = Math.min(minDx, dx);
		else
			maxDx = Math.max(maxDx, dx);

		// Resolve penetration
		if (dy < 0)
			minDy = Math.min(minDy, dy);
		else
			maxDy = Math.max(maxDy, dy);
	}
	
	public final void apply() {

		// Fix penetration
		velX += minDx + maxDx;
		
		// Nudge small horizontal speeds away from zero
		if (velX < 0 && velX > -5000) {
			velX -= shift;
		} else if (velX >= 0 && velX < 5000) {
			velX += shift;
		}
		
		velY += minDy + maxDy;
	
		// Rescale velocity to the length given by limit
		if (hasClamp) {
			rescale();
		}
		
		// Unlocking and clearing shift here limits both to the step just applied.
		locked = false;
		shift = 0;
	}

	/**
	 * Same direction, at the length given by limit.
	 */
	protected final void rescale() {
		int length = FixedMath.sqrtFixed(FixedMath.mulFixed(velX, velX) + FixedMath.mulFixed(velY, velY));
		velX = FixedMath.divFixed(FixedMath.mulFixed(limit, velX), length);
		velY = FixedMath.divFixed(FixedMath.mulFixed(limit, velY), length);
	}
}
