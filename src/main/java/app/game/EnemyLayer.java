package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Spawns periodic fireball attacks from random columns of the play area.
 * There are 16 columns in total.
 */
public final class EnemyLayer extends SpriteLayer implements Tables {

    /** Timer phase: pick a new random delay. */
    private static final int PHASE_WAITING = 0;

    /** Timer phase: wait for the delay to run out, then spawn a fireball. */
    private static final int PHASE_FIRING = 1;

    /** Frames after which the attack sequence stops. */
    private static final int OVERFLOW = 13;

    /** Random number generator for column selection. */
    private LcgRandom random = new LcgRandom(System.currentTimeMillis());

    /** Indicates whether the attack sequence is active. */
    public boolean active;

    /** Frames remaining until the next fireball spawns. */
    private int delay;

    /** Current timer phase: {@link #PHASE_WAITING} or {@link #PHASE_FIRING}. */
    private int phase;

    /** Frames elapsed since the attack sequence started. */
    private int frames;

    /** Column of the most recently spawned fireball to avoid repetition. */
    private int lastLane;

    /**
     * Creates a new enemy fireball manager with the specified capacity.
     *
     * @param owner the owning {@link GameScreen} instance
     * @param capacity the maximum number of concurrent fireballs
     */
    public EnemyLayer(final GameScreen owner, final int capacity) {
        super(owner, capacity);
    }

    /** Releases all active fireballs to the pool and resets attack state. */
    public final void recycleAll() {
        super.recycleAll();
        this.active = false;
    }

    /** Activates the fireball attack sequence from the beginning. */
    public final void start() {
        if (!this.active) {
            // A call while the sequence is already running does not restart it.
            this.frames = this.phase = 0;
            this.lastLane = -1;
            this.active = true;
        }
    }

    /**
     * Spawns a single fireball at the specified column.
     *
     * @param column column index (0..15) where the fireball appears
     */
    private void spawnAt(final int column) {
        // When the layer is full the spawn is skipped without notice.
        if (this.spriteCount == this.sprites.length) {
            return;
        }
        Effect fireball;

        if ((fireball = (Effect) obtainFromPool()) == null) {
            fireball = new Effect(this);
        }

        this.sprites[this.spriteCount++] = fireball;

        // Place fireball centered on the selected column.
        final int startX = column * 917504 + 458752;
        // In Q16.16, 917504 is 14.0 and 458752 is 7.0, so startX is the centre of a 14 px column;
        // column 3 gives 49 px.
        fireball.launch(startX);
    }

    /** {@inheritDoc} */
    public final int checkHits(final CollisionResolver[] collisions,
                               int collisionCount) {
        for (int i = 0; i < this.spriteCount; ++i) {
            collisionCount = CollisionResolver.scanGrid(this.sprites[i],
                                                        this.grid,
                                                        4194304,
                                                        collisions, collisionCount);
        }
        return collisionCount;
    }

    /**
     * Advances the attack timer and updates all active fireballs.
     *
     * <p>While the attack is active, a fireball is spawned in a random column
     * (never the previous one) each time a short random delay runs out; the
     * attack stops after {@link #OVERFLOW} frames. Fireballs that fall below
     * the play area are removed.
     */
    public final void update() {
        if (this.active) {

            switch (this.phase) {

                case PHASE_WAITING:
                    this.delay = this.random.nextInt(2);

                    // Falls through so that a zero delay fires in the same frame.
                    this.phase = PHASE_FIRING;
                    // falls through

                case PHASE_FIRING:
                    // Once the delay expires, spawn the fireball.
                    if (this.delay == 0) {
                        int column;

                        while ((column = this.random
                                .nextInt(16)) == this.lastLane) {
                        }

                        this.spawnAt(column);
                        this.lastLane = column;
                        this.phase = PHASE_WAITING;
                    }
                    break;
            }
            // The delay is decremented every frame, so a delay of 1 fires on the following frame.
            --this.delay;
            ++this.frames;
            // Deactivate the attack sequence when OVERFLOW frames have elapsed.
            if (this.frames >= OVERFLOW) {
                // The sequence stops after 13 frames; fireballs already spawned keep updating.
                this.active = false;
            }
        }

        // Update and collect dead fireballs.
        for (int i = 0; i < this.spriteCount; ++i) {
            final Actor spr = this.sprites[i];
            // 14909440 is 227.5 in Q16.16. The test uses the previous y.
            if (spr.prevY > 14909440) {
                this.scheduleRemoval(spr);
            } else {
                ((Effect) spr).tick();
            }
        }

        // Removal is deferred so the loop index above stays valid.
        this.flushRemovals();
    }

    /** {@inheritDoc} */
    public final void paint(final Graphics g,
                            final boolean[][] dirty) {
        final SpriteSheet imgSprites = this.game.imgSprites;
        Effect spr;

        for (int i = 0; i < this.spriteCount; ++i) {
            spr = (Effect) this.sprites[i];
            if (spr.alive) {
                // Subtracting 7.0 centres the 14x14 frame on the sprite; the frame source column
                // moves 14 px per lifetime step.
                final int x = (spr.x - 458752) >> 16;
                final int y = (spr.y - 458752) >> 16;

                imgSprites.drawFrame(g, 28 + spr.lifetime * 14, 0,
                        x, y, 14, 14);

                GameScreen.markDirty(dirty, x, y, 14, 14);
            } else {
                // The subtraction binds before >>. 229376 is 3.5, which centres the 7 px strip;
                // the 49 px strip ends 3.5 px below the sprite's y.
                final int colLeft = spr.x - 229376 >> 16;
                final int rowTop = (spr.y + 229376) >> 16;

                imgSprites.drawFrame(g, 348, 0,
                        colLeft, rowTop - 49, 7, 49);

                GameScreen.markDirty(dirty, colLeft, rowTop - 49, 7, 49);
            }
        }
    }
}
