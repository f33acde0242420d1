package app.game;

/**
 * Projectile sprite; released from its layer when it hits a blocking cell or
 * a {@link Bar}.
 */
public final class ProjectileSprite extends Actor {


    /** Back-reference to the owning projectile layer. */
    public SpriteLayer screen;

    /**
     * Constructs a projectile within the specified layer.
     *
     * @param layer the parent projectile layer
     */
    public ProjectileSprite(final SpriteLayer layer) {
        this.screen = layer;
    }

    /**
     * Fires the projectile from the specified position with a fixed velocity.
     *
     * @param startX initial X position (Q16.16)
     * @param startY initial Y position (Q16.16)
     */
    public final void placeAt(final int startX, final int startY) {
        // In Q16.16, 98304 is 1.5, 491520 is 7.5 and -786432 is -12.0.
        super.init(startX, startY, 98304, 491520, 0, -786432);
    }

    /** {@inheritDoc} */
    public final void onHit(final CollisionResolver collision) {
        if (Board.canLeave(collision)) {
            this.screen.release(this);
        }
        // The two checks are independent. If both match, the second release finds nothing and does
        // nothing.
        if (collision.other instanceof Bar) {
            this.screen.release(this);
        }
    }
}
