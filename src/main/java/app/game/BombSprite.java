package app.game;

/**
 * Falling bomb sprite. Once hit it stops and is scheduled for removal a few
 * frames later.
 */
public final class BombSprite extends Actor {

    /** Back-reference to the owning sprite layer for removal. */
    public SpriteLayer owner;

    /** Whether the bomb has been hit. */
    public boolean armed;

    /** Countdown to removal: -2 when launched, 4 when just hit. */
    public int fuse;

    /**
     * Constructs a bomb sprite within the specified layer.
     *
     * @param layer the parent bomb layer
     */
    public BombSprite(final SpriteLayer layer) {
        this.owner = layer;
    }

    /**
     * Spawns the bomb above the board at the specified column with a
     * fixed downward velocity and acceleration.
     *
     * @param colIndex column position (Q16.16)
     */
    public final void launch(final int colIndex) {
        // In Q16.16 these are y = -6.0, 4.5, 5.0, 0 and 8.0.
        super.init(colIndex, -393216,
                   294912,
                   327680, 0, 524288);
        this.armed = false;
        // armed is false, so tick() never schedules removal before a hit, whatever the fuse value.
        this.fuse = -2;
    }

    /**
     * Triggers the bomb on collision.
     * Stops the falling motion and sets the fuse countdown.
     *
     * @param info collision resolution data
     */
    public final void onHit(final CollisionResolver info) {
        this.armed = true;
        this.active = false;
        this.velY = 0;
        // From 4, the ticks give 3, 2, 1, 0, -1, so removal is scheduled on the fifth tick after
        // the hit.
        this.fuse = 4;
    }

    /**
     * Advances the fuse countdown. Schedules the bomb for removal
     * when the fuse reaches -1 and the bomb has been armed.
     */
    public final void tick() {
        --this.fuse;
        if (this.fuse == -1 && this.armed) {
            this.owner.scheduleRemoval(this);
        }
    }
}
