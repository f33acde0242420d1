package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Pool-backed layer of short-lived sprites: type 1 comes from spawnEffect and type 2 from
 * spawnBurst. Coordinates are 16.16 fixed point, since render shifts them right by 16.
 */
public final class EffectLayer extends SpriteLayer implements Tables {

    private boolean visible;

    private static int flagCount = 11;

    private boolean[] flags = new boolean[flagCount];

    private LcgRandom rng;

    public EffectLayer(GameScreen game, int capacity) {
        super(game, capacity);
        this.rng = new LcgRandom(System.currentTimeMillis());
    }

    public final void recycleAll() {
        super.recycleAll();
        this.visible = true;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        // Hiding the layer drops only the type-2 bursts, and type-1 effects keep running.
        // compact() runs once, after the scan.
        if (!visible) {
            for (int i = 0; i < this.spriteCount; i++) {
                ActionSprite sprite;
                if ((sprite = (ActionSprite)this.sprites[i])
                    .type == 2) {
                    this.scheduleRemoval(sprite);
                }
            }

            this.flushRemovals();
        }
    }

    /**
     * Allocates an ActionSprite from the pool or creates a new one.
     * Adds it to the active entries array.
     *
     * @return the new ActionSprite, or null if capacity is full
     */
    private ActionSprite acquireEffect() {
        // Returns null when the layer is full, so both spawn methods silently skip the effect.
        if (this.spriteCount == this.sprites.length) {
            return null;
        }
        ActionSprite sprite;
        if ((sprite = (ActionSprite)this.obtainFromPool())
            == null) {
            sprite = new ActionSprite(this);
        }
        this.sprites[this.spriteCount++] = sprite;
        return sprite;
    }

    /**
     * Spawns a simple visual effect at the given tile coordinates.
     * Uses the fixed effect definition with type=1.
     *
     * @param colX  tile column
     * @param rowY  tile row
     * @param action animation frame index
     */
    public final void spawnEffect(int colX, int rowY, int action) {
        ActionSprite sprite;
        if ((sprite = this.acquireEffect()) != null) {
            // One tile is 14 px, which is 917504 in 16.16. Adding 458752 (7 px) centres the
            // effect, e.g. column 3 gives 3*14+7 = 49 px.
            sprite.setup(
                colX * 917504 + 458752,
                 rowY * 917504 + 458752,
                 458752,
                 458752,
                 0,
                 -65536,
                 0,
                 16384,
                 1,
                 action);
        }
    }

    /**
     * Spawns a scattering burst effect at the given tile coordinates.
     * The horizontal direction points toward the middle of the board and
     * velocity y is -100000.
     * Action is randomly chosen based on current game helper state.
     *
     * @param colX tile column
     * @param rowY tile row
     */
    public final void spawnBurst(int colX, int rowY) {
        if (!visible) {
            return;
        }
        // For columns 0..15 the min is always 15 - colX. Columns 0..7 therefore move right (+1)
        // and columns 8..15 move left (-1); e.g. column 8 compares 8 > 7.
        int direction =
            (colX
                    > Math.min(15, 16 - colX - 1))
                ? -1
                 : 1;
        // The index is drawn before acquireEffect, so the random sequence advances even when the
        // layer is full.
        int action = this.pickFlagIndex();
        ActionSprite sprite;
        if ((sprite = this.acquireEffect()) != null) {
            sprite.setup(
                 colX * 917504 + 458752,
                 rowY * 917504 + 458752,
                 720896,
                 720896,
                 direction * 125000,
                 -100000,
                 0,
                 15000,
                 2,
                 action);
        }
    }

    /**
     * Evaluates game state flags and picks one of the enabled
     * indices uniformly at random.
     *
     * @return a random enabled index between 0 and flagCount-1
     */
    private int pickFlagIndex() {
        int i;

        for (i = 0; i < flagCount; i++) {
            this.flags[i] = true;
        }
        // Indices 0..6 stay enabled and exactly one of 9 and 10 is set, so enabled is at least 8
        // and nextInt never gets zero.
        this.flags[7] =
                this.game.bats.hasRoom();
        this.flags[8] =
                this.game.balls.hasRoom();
        this.flags[10] = this.game.board.hasMines();
        this.flags[9] = !this.flags[10];
        int enabled = 0;
        for (i = 0; i < flagCount; i++) {
            if (this.flags[i]) {
                enabled++;
            }
        }
        int pick = this.rng.nextInt(enabled);
        int seen = -1;
        for (i = 0; i < flagCount; i++) {
            if (this.flags[i] && ++seen == pick) {
                return i;
            }
        }
        // Only reached if pick falls outside 0..enabled-1.
        return 0;
    }

    /**
     * Each paddle contact takes one resolver slot, and the return value is the next free slot.
     * resolvers needs room for one slot per effect from index onward.
     */
    public final int checkCollisions(CollisionResolver[] resolvers, int index) {
        Paddle paddle = this.game.paddle;

        for (int i = 0; i < this.spriteCount; i++) {
            if (paddle.active) {
                if (resolvers[index].checkSprite(this.sprites[i], paddle, 0)) {
                    index++;
                }
            }
        }
        return index;
    }

    public final void tick() {
        for (int i = 0; i < this.spriteCount; i++) {
            ((ActionSprite)this.sprites[i]).step();
        }

    }

    public final void expireOld() {
        for (int i = 0; i < this.spriteCount; i++) {
            Actor actor;
            // 14680064 is 224 px, the height of 16 rows of 14 px tiles. An effect is dropped once
            // its top edge passes below that.
            if ((actor = this.sprites[i]).prevY
                - actor.height
                > 14680064) {
                this.scheduleRemoval(actor);
            }
        }

        this.flushRemovals();
    }

    public final void render(Graphics g, boolean[][] dirty) {
        SpriteSheet sheet = this.game.imgSprites;

        for (int i = 0; i < this.spriteCount; ++i) {
            ActionSprite sprite;
            int frameY;
            int frameW;
            int frameH;
            // Type 1 uses 14x14 frames starting at x 140, and other types use 22x22 frames at y
            // 37. action selects the frame column.
            int frameX = ((sprite
                                    = (ActionSprite)
                                            this.sprites[i])
                                    .type
                            == 1)
                    ? 140
                     : 0;
            frameY = (sprite.type == 1) ? 0 : 37;
            frameW = (sprite.type == 1) ? 14 : 22;
            frameH = (sprite.type == 1) ? 14 : 22;
            // Subtraction binds tighter than the shift, so the offset is removed in fixed point
            // before converting to pixels.
            int drawX = sprite.x - sprite.width >> 16;
            int drawY = sprite.y - sprite.height >> 16;
            sheet.drawFrame(
                     g,
                     frameX
                            + sprite.action * frameW,
                     frameY,
                     drawX,
                     drawY,
                     frameW,
                     frameH);
            GameScreen.markDirty(
                     dirty,
                     drawX,
                     drawY,
                     frameW,
                     frameH);
        }
    }
}
