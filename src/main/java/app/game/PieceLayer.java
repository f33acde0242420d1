package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Layer of sprites spawned on random empty cells of the grid, each moving in
 * a random diagonal direction.
 */
public final class PieceLayer extends SpriteLayer implements Tables {

    /** Random number generator for cell and direction choice. */
    private LcgRandom random = new LcgRandom(System.currentTimeMillis());

    /**
     * Creates a new piece layer with the specified capacity.
     *
     * @param owner the owning {@link GameScreen} instance
     * @param capacity the maximum number of active piece sprites
     */
    public PieceLayer(final GameScreen owner, final int capacity) {
        super(owner, capacity);
    }

    /**
     * Spawns a single piece sprite at the specified position
     * with a random initial direction.
     *
     * @param x spawn column (0..15)
     * @param y spawn row (0..13)
     */
    public final void spawnAt(final int x, final int y) {
        if (this.hasRoom()) {
            BatExplosion spr;

            if ((spr = (BatExplosion) this.obtainFromPool()) == null) {
                spr = new BatExplosion(this);
            }

            this.sprites[this.spriteCount++] = spr;

            // This is the centre of a 14 px cell, as in the other layers.
            final int worldX = x * 917504 + 458752;
            final int worldY = y * 917504 + 458752;

            // Random horizontal and vertical direction.
            final int dirX = (this.random.next(1) == 0) ? -1 : 1;
            final int dirY = (this.random.next(1) == 0) ? -1 : 1;
            spr.reset(worldX, worldY, dirX, dirY);
        }
    }

    /**
     * Returns whether the layer has room for more sprites.
     * @return true if spriteCount &lt; maxSprites
     */
    public final boolean hasRoom() {
        if (this.spriteCount < this.sprites.length) {
            return true;
        }
        return false;
    }

    /**
     * Spawns sprites at up to three randomly chosen empty grid cells. Does
     * nothing if fewer than three cells are empty.
     */
    public final void spawnRandomBats() {
        final int[][] cells = this.grid;
        int remaining = 0;

        for (int y = 0; y < 14; ++y) {
            for (int x = 0; x < 16; ++x) {
                if (cells[y][x] == 0) {
                    ++remaining;
                }
            }
        }

        // With fewer than three empty cells nothing spawns at all.
        if (remaining < 3) {
            return;
        }

        // The three draws are independent. Matching draws collapse, so fewer than three sprites
        // can spawn, and spawnAt also skips when the layer is full.
        final int c1 = this.random.nextInt(remaining);
        final int c2 = this.random.nextInt(remaining);
        final int c3 = this.random.nextInt(remaining);
        int cursor = 0;
        int spawned = 0;
        for (int y = 0; y < 14; ++y) {
            for (int x = 0; x < 16; ++x) {
                if (cells[y][x] == 0) {
                    // cursor counts empty cells in the same row-major order as the first pass;
                    // both loops must keep that order.
                    if (cursor == c1 || cursor == c2 || cursor == c3) {
                        this.spawnAt(x, y);
                        ++spawned;
                        if (spawned == 3) {
                            return;
                        }
                    }
                    ++cursor;
                }
            }
        }
    }

    /** {@inheritDoc} */
    public final int checkHits(final CollisionResolver[] collisions,
                               int collisionCount) {
        Actor spr;

        for (int i = 0; i < this.spriteCount; ++i) {
            if ((spr = this.sprites[i]).active) {
                for (int dir = 0; dir < 4; ++dir) {
                    // checkDirection fills the entry at collisionCount, which must exist; only a
                    // true result keeps it by advancing the count.
                    if (collisions[collisionCount].checkDirection(spr, dir)) {
                        ++collisionCount;
                    }
                }
                collisionCount = CollisionResolver.scanGrid(spr, this.grid,
                                                            8388608, collisions, collisionCount);
            }
        }
        return collisionCount;
    }

    /**
	 * Updates all active piece sprites and flushes any removed sprites to
	 * the pool.
	 */
    public final void updateAll() {
        for (int i = 0; i < this.spriteCount; ++i) {
            ((BatExplosion) this.sprites[i]).tick();
        }
        // Removals queued by tick() are applied only after the loop.
        this.flushRemovals();
    }

    /** {@inheritDoc} */
    public final void paint(final Graphics g,
                            final boolean[][] dirty) {
        final SpriteSheet imgSprites = this.game.imgSprites;
        BatExplosion spr;

        for (int i = 0; i < this.spriteCount; ++i) {
            int offAX, offAY, offBX, offCY, dstW, dstH;
            spr = (BatExplosion) this.sprites[i];

            // Dying sprites draw a 14x14 frame, others a 12x12 frame.
            if (spr.dying) {
                // 458752 (7.0) centres the 14 px frame and 393216 (6.0) the 12 px one; the frame
                // column moves 14 px per timer step from x = 28.
                offAX = 458752;
                offAY = offAX;
                offBX = 28 + spr.timer * 14;
                offCY = 0;
                dstW = 14;
                dstH = 14;
            } else {
                offAX = 393216;
                offAY = offAX;
                offBX = spr.blinking ? 15 : 1;
                offCY = 1;
                dstW = 12;
                dstH = 12;
            }

            // The subtraction binds before >>.
            final int x = spr.x - offAX >> 16;
            final int y = spr.y - offAY >> 16;

            imgSprites.drawFrame(g, offBX, offCY, x, y, dstW, dstH);
            GameScreen.markDirty(dirty, x, y, dstW, dstH);
        }
    }
}
