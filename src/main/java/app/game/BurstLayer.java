package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Spawns burst projectiles that fly outward in 8 directions. Projectiles
 * are removed when they leave the visible area.
 */
public final class BurstLayer extends SpriteLayer implements Tables {

    /**
     * Creates a new burst projectile manager with the specified capacity.
     *
     * @param owner the owning {@link GameScreen} instance
     * @param capacity the maximum number of concurrent projectiles
     */
    public BurstLayer(final GameScreen owner, final int capacity) {
        super(owner, capacity);
    }

    /**
     * Spawns 8 burst projectiles at the specified position, one in each
     * compass direction.
     *
     * @param x spawn column (0..15)
     * @param y spawn row (0..13)
     */
    public final void spawnBurst(final int x, final int y) {
        // All 8 spawn together or none do.
        if (this.spriteCount + 8 > this.sprites.length) {
            return;
        }
        // This is the centre of a 14 px cell in Q16.16.
        final int baseX = x * 917504
                          + 458752;
        final int baseY = y * 917504
                          + 458752;

        for (int dir = 0; dir < 8; ++dir) {
            Projectile proj;

            if ((proj = (Projectile) this.obtainFromPool()) == null) {
                proj = new Projectile(this);
            }

            this.sprites[this.spriteCount++] = proj;
            proj.spawn(baseX, baseY, dir);
        }
    }

    /** {@inheritDoc} */
    public final int checkHits(final CollisionResolver[] collisions,
                               int collisionCount) {
        int prevCount;

        for (int i = 0; i < this.spriteCount; ++i) {
            prevCount = collisionCount;
            collisionCount = CollisionResolver.scanGrid(this.sprites[i],
                                                        this.grid,
                                                        4194304,
                                                        collisions, collisionCount);
            // Only the entries this sprite added, prevCount..collisionCount, are passed.
            CollisionResolver.resolvePair(prevCount, collisionCount, collisions);
        }
        return collisionCount;
    }

    /**
     * Removes projectiles that have moved beyond the visible playing area.
     */
    public final void cullOffscreen() {
        for (int i = 0; i < this.spriteCount; ++i) {
            final Actor spr = this.sprites[i];
            // -196608 is -3.0 and 14876672 is 227.0, which is 3 px beyond the 224 px of 16
            // columns. The same limit applies to y.
            if (spr.prevX < -196608
                    || spr.prevX > 14876672
                    || spr.prevY < -196608
                    || spr.prevY > 14876672) {
                this.scheduleRemoval(spr);
            }
        }
        this.flushRemovals();
    }

    /** {@inheritDoc} */
    public final void paint(final Graphics g,
                            final boolean[][] dirty) {
        final SpriteSheet imgSprites = this.game.imgSprites;
        Projectile spr;

        for (int i = 0; i < this.spriteCount; ++i) {
            spr = (Projectile) this.sprites[i];
            // 196608 is 3.0, which centres the 6x6 frame.
            final int x = (spr.x - 196608)
                          >> 16;
            final int y = (spr.y - 196608)
                          >> 16;

            imgSprites.drawFrame(g, 205 + spr.kind * 6, 14, x, y, 6, 6);

            GameScreen.markDirty(dirty, x, y, 6, 6);
        }
    }
}
