package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Layer of the level's runners: each stands on the cells with bit 24, falls when they go, lands on
 * other runners and scores when the paddle catches it.
 */
public final class BrickGroup extends SpriteLayer {

    public BrickGroup(final GameScreen game, final int capacity) {
        super(game, capacity);
    }

    /**
     * Places a runner at each pair, in 7-unit half cells. A negative column marks a reversed
     * runner, which scores double.
     */
    public final void loadRunners(final byte[] cells, final int[] cols, final int[] rows) {
        for (int i = 0; i < cols.length; ++i) {
            Runner runner;
            if ((runner = (Runner) this.obtainFromPool()) == null) {
                runner = new Runner(this);
            }
            this.sprites[this.spriteCount++] = runner;
            runner.place(Math.abs(cols[i]), rows[i], cols[i] < 0);
        }
    }

    public final void updateRunners() {
        // Backwards, because a scored runner releases itself from the array during its step.
        for (int i = this.spriteCount - 1; i >= 0; --i) {
            ((Runner) this.sprites[i]).step();
        }
    }

    public final void removeDead() {
        for (int i = 0; i < this.spriteCount; ++i) {
            // 14876672 is 227.0, below the 224-unit field.
            if (this.sprites[i].prevY > 14876672) {
                this.scheduleRemoval(this.sprites[i]);
            }
        }
        this.flushRemovals();
    }

    /**
     * Only a falling runner can land: on a cell with bit 24, on another runner, or on the paddle.
     */
    public final int checkCollisions(final CollisionResolver[] collisions, int collisionCount) {
        final Paddle paddle = this.game.paddle;

        for (int i = 0; i < this.spriteCount; ++i) {
            final Runner runner = (Runner) this.sprites[i];
            if (runner.active && runner.state == 1) {
                collisionCount = CollisionResolver.scanGrid(runner, this.grid, 16777216,
                                                            collisions, collisionCount);
                for (int j = 0; j < this.spriteCount; ++j) {
                    if (j != i && this.sprites[j].active
                        && collisions[collisionCount].checkSprite(runner, this.sprites[j], 0)) {
                        ++collisionCount;
                    }
                }
                if (paddle.active && collisions[collisionCount].checkCatch(runner, paddle, 0)) {
                    ++collisionCount;
                }
            }
        }
        return collisionCount;
    }

    public final void drawRunners(final Graphics g, final boolean[][] dirty) {
        final SpriteSheet imgSprites = this.game.imgSprites;

        for (int i = 0; i < this.spriteCount; ++i) {
            final Runner runner = (Runner) this.sprites[i];
            // 458752 (7.0) centres the 14 px frame; a reversed runner has its own frame beside.
            final int x = runner.x - 458752 >> 16;
            final int y = runner.y - 458752 >> 16;
            imgSprites.drawFrame(g, runner.reversed ? 314 : 300, 22, x, y, 14, 14);
            GameScreen.markDirty(dirty, x, y, 14, 14);
        }
    }
}
