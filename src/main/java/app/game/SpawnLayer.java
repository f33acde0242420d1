/*
 * Drops bombs from random lanes during a short active run and retires those that fall past the
 * bottom. start begins a run of 13 update ticks, in which a bomb spawns every one or two ticks in
 * a lane other than the last. Every update also ticks each bomb and removes low ones, and render
 * picks an armed or unarmed frame per bomb.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class SpawnLayer extends SpriteLayer implements Tables {

    private LcgRandom rng;

    public boolean active;

    private int ticksUntilSpawn;
    private int phase;
    private int elapsed;
    private int lastLane;

    public SpawnLayer(GameScreen param1, int param2) {
        super(param1, param2);
        // Seeded from the clock, so lane sequences differ from run to run.
        this.rng = new LcgRandom(System.currentTimeMillis());
    }

    public final void recycleAll() {
        super.recycleAll();
        this.active = false;
    }

    /**
     * Calls during an active run change nothing.
     */
    public final void start() {
        if (!this.active) {
            this.elapsed = 0;
            this.phase = 0;
            this.lastLane = -1;
            this.active = true;
        }

    }

    private void spawn(int param1) {
        // With every slot filled the spawn is dropped.
        if (this.spriteCount == this.sprites.length) {
            return;
        } else {
            BombSprite bomb;
            if ((bomb = (BombSprite) this.obtainFromPool()) == null) {
                bomb = new BombSprite(this);
            }

            this.sprites[this.spriteCount++] = bomb;
            // Lane centres are 14 units apart, starting 7 units in, for lanes 0 to 15.
            bomb.launch(param1 * 917504 + 458752);
        }
    }

    public final int resolveCollisions(CollisionResolver[] param1, int param2) {
        for (int i = 0; i < this.spriteCount; ++i) {
            // Threads the running hit count through scanGrid for each bomb, testing only cells
            // with bit 4194304.
            param2 = CollisionResolver.scanGrid(this.sprites[i], this.grid, 4194304, param1, param2);
        }

        return param2;
    }

    public final void update() {
        if (this.active) {
            int lane;
            switch (this.phase) {
                // Cases fall through. Phase 0 draws a wait of 0 or 1, and a wait of 0 spawns at
                // once. Example: a wait of 1 drops to 0 this tick, and the next tick spawns and
                // returns to phase 0. Every active tick counts toward the limit of 13.
                case 0:
                    this.ticksUntilSpawn = this.rng.nextInt(2);
                    this.phase = 1;
                case 1:
                    if (this.ticksUntilSpawn == 0) {
                        // lastLane starts at -1, so the first draw is always accepted.
                        while ((lane = this.rng.nextInt(16)) == this.lastLane) {
                        }

                        this.spawn(lane);
                        this.lastLane = lane;
                        this.phase = 0;
                    }
                default:
                    --this.ticksUntilSpawn;

                    ++this.elapsed;
                    if (this.elapsed >= 13) {
                        this.active = false;
                    }
            }
        }

        for (int i = 0; i < this.spriteCount; ++i) {
            Actor sprite;
            // Bombs with previous y above 229 units are only scheduled here; flushRemovals applies
            // the removals after the loop.
            if ((sprite = this.sprites[i]).prevY > 15007744) {
                this.scheduleRemoval(sprite);
            } else {
                ((BombSprite) sprite).tick();
            }
        }

        this.flushRemovals();
    }

    public final void render(Graphics graphics, boolean[][] param2) {
        SpriteSheet sheet = this.game.imgSprites;

        for (int i = 0; i < this.spriteCount; ++i) {
            BombSprite bomb;
            int frameX, frameY, drawX, drawY, width, height;
            if ((bomb = (BombSprite) this.sprites[i]).armed) {
                // Armed bombs use a 22 by 22 frame chosen by fuse, drawn 11 units up and left of
                // the centre; others use a fixed 9 by 10 frame.
                frameX = bomb.x - 720896 >> 16;  // x offset
                frameY = bomb.y - 720896 >> 16;  // y offset
                drawX = 252 + bomb.fuse * 22;
                drawY = 0;
                width = 22;
                height = 22;
            } else {
                frameX = bomb.x - 294912 >> 16;  // x offset
                frameY = bomb.y - 327680 >> 16;  // y offset
                drawX = 276;
                drawY = 22;
                width = 9;
                height = 10;
            }

            sheet.drawFrame(graphics, drawX, drawY, frameX, frameY, width, height);
            GameScreen.markDirty(param2, frameX, frameY, width, height);
        }
    }
}
