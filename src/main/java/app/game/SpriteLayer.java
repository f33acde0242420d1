package app.game;

/**
 * Manages a pool-recycled collection of game sprites with deferred removal.
 * Subclasses provide type-specific spawning, hit detection, and rendering logic.
 */
public class SpriteLayer {

    /** Active sprite array with dense indexing. */
    protected Actor[] sprites;

    /** Number of active sprites in the sprites array. */
    protected int spriteCount;

    /** Recycled sprite pool for object reuse. */
    protected Actor[] pool;

    /** Number of pooled sprites available for reuse. */
    protected int poolCount;

    /** Sprites scheduled for removal on the next flushRemovals() call. */
    protected Actor[] pending;

    /** Number of sprites pending removal the next flushRemovals() call. */
    protected int pendingCount;

    /** Back-reference to owning game screen. */
    protected GameScreen game;

    /** Reference to the game's collision grid (same as game.board.cells). */
    protected int[][] grid;

    /**
     * Constructs a sprite layer with the specified capacity.
     * @param screen      the owning game screen
     * @param maxSprites  maximum number of concurrent active sprites
     */
    public SpriteLayer(final GameScreen screen, final int maxSprites) {
        this.game = screen;
        // This keeps a reference to the game's array, so grid changes are seen directly.
        this.grid = screen.board.cells;
        this.sprites = new Actor[maxSprites];
        // New sprites are created only when the pool is empty and there is room among the active
        // sprites. Active plus pooled sprites therefore never exceed maxSprites, and the pool
        // cannot overflow.
        this.pool = new Actor[maxSprites];
        this.pending = new Actor[maxSprites];
    }

    /**
     * Relocates all active sprites back into the pool (no actual destruction).
     * Clears both the active list and the pending list.
     */
    public void recycleAll() {
        for (int i = 0; i < this.spriteCount; ++i) {
            this.pool[this.poolCount++] = this.sprites[i];
            this.sprites[i] = null;
        }
        this.spriteCount = 0;
        // Pending entries are dropped without release; those sprites are already in the pool.
        this.pendingCount = 0;
    }

    /**
     * Attempts to reuse an object from the pool. Returns null if the
     * pool is empty, signaling that a new object should be allocated.
     *
     * @return a recyclable sprite, or null
     */
    public final Actor obtainFromPool() {
        if (this.poolCount > 0) {
            // The pool is last in, first out.
            return this.pool[--this.poolCount];
        }
        return null;
    }

    /**
     * Queues a sprite for removal on the next flushRemovals() call. Deferred
     * removal prevents concurrent modification during iteration over sprites.
     *
     * @param spr  the sprite to schedule for removal
     */
    public final void scheduleRemoval(final Actor spr) {
        this.pending[this.pendingCount++] = spr;
    }

    /**
     * Removes all sprites pending removal by iterating in order.
     */
    public final void flushRemovals() {
        for (int i = 0; i < this.pendingCount; ++i) {
            // Releasing a sprite that is no longer active finds nothing, so a duplicate in pending
            // has no effect.
            this.release(this.pending[i]);
            this.pending[i] = null;
        }
        this.pendingCount = 0;
    }

    /**
     * Returns a sprite to the reuse pool and removes it from the active list.
     *
     * @param spr  the sprite to return to the pool
     */
    public final void release(final Actor spr) {
        int i;

        for (i = 0; i < this.spriteCount; ++i) {
            if (this.sprites[i].equals(spr)) {
                this.pool[this.poolCount++] = this.sprites[i];
                // Shift remaining sprites down to close the gap.
                final int shiftCount;
                // Shifting rather than swapping keeps the remaining sprites in order.
                if ((shiftCount = this.spriteCount - i - 1) > 0) {
                    System.arraycopy(this.sprites, i + 1, this.sprites, i, shiftCount);
                }
                --this.spriteCount;
                // This clears the now-unused last slot.
                this.sprites[this.spriteCount] = null;
                return;
            }
        }
    }

    /**
     * Calls {@link Actor#move(int)} on every active sprite with
     * the given argument.
     * @param arg  the value to pass to each sprite
     */
    public final void move(final int arg) {
        for (int i = 0; i < this.spriteCount; ++i) {
            this.sprites[i].move(arg);
        }
    }

    /**
     * Calls {@link Actor#interpolate(int)} on every active sprite.
     * @param arg  the interpolation factor to pass
     */
    public final void interpolate(final int arg) {
        for (int i = 0; i < this.spriteCount; ++i) {
            this.sprites[i].interpolate(arg);
        }
    }
}
