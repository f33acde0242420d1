package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Layer of Projectile2 bubbles launched from the paddle; positions are 16.16 fixed point.
 */
public final class ScoreLayer extends SpriteLayer implements Tables {

    private boolean visible;

    private int level;
    
    public ScoreLayer(GameScreen game, int capacity) {
        super(game, capacity);
    }

    public final void recycleAll() {
        super.recycleAll();
        this.visible = true;
    }
    
    public final void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            super.recycleAll();
        }
    }

    /**
     * Allocates a Projectile2 from the pool or creates a new one.
     * Adds it to the active entries array.
     *
     * @return the new Projectile2
     */
    private Projectile2 obtainBubble() {
        // No capacity check is made here, so callers must leave a free slot, as spawnWave does
        // through hasRoom.
        Projectile2 bubble;
        if ((bubble = (Projectile2)this.obtainFromPool())
            == null) {
            bubble = new Projectile2();
        }

        this.sprites[this.spriteCount++] = bubble;
        return bubble;
    }

    /**
     * Spawns a single bubble attached to the paddle, at speed level 2.
     */
    public final void spawnBubbles() {
        // The bubble starts at paddle x and 13664256 (208.5 px). 229376 (3.5 px) is half the 7 px
        // frame that render centres on a bubble. The speed level resets to 2.
        Projectile2 bubble;
        Actor paddle;
        paddle = this.game.paddle;
        (bubble = this.obtainBubble())
                                            .init(
                                                    paddle.x,
                                                    13664256,
                                                    229376,
                                                    229376,
                                                    0,
                                                    0);
        this.level = 2;
        bubble.speed = Tables.speedSteps[this.level];
        bubble.attachTo(paddle, false);
        this.visible = true;
    }

    /**
     * Activates all active bubbles and returns true if any were activated.
     *
     * @return true if any bubble was activated
     */
    public final boolean launchBubbles() {
        // |= rather than || so launch() runs on every bubble, not just until the first one returns
        // true.
        boolean launched = false;

        for (int i = 0; i < this.spriteCount; i++) {
            launched |= ((Projectile2)this.sprites[i]).launch();
        }

        return launched;
    }

    /**
     * Adjusts the speed level up or down and applies it to all active
     * Projectile2 bubbles.
     *
     * @param direction positive to increase level, otherwise decrease
     */
    public final void changeSpeed(int direction) {
        // The level is clamped to 0..speedSteps.length-1, so extra steps at either end leave it
        // unchanged. The new speed goes to every live bubble.
        this.level =
                (direction > 0)
                        ?
                             Math.min(this.level + 1,
                                             Tables.speedSteps.length - 1)
                        :
                             Math.max(this.level - 1, 0);
        int speed = Tables.speedSteps[this.level];

        for (int i = 0; i < this.spriteCount; i++) {
            ((Projectile2)this.sprites[i]).setSpeed(speed);
        }
    }

    /**
     * Returns true if there is room for 3 more projectile bubbles.
     *
     * @return true if 3+ free entry slots
     */
    public final boolean hasRoom() {
        // Three slots because spawnWave adds three bubbles at once; a hidden layer never has room.
        return (this.visible)
                && (this.sprites.length - this.spriteCount >= 3);
    }

    /**
     * Spawns a triple-shot pattern of bubbles based on the paddle's
     * horizontal position — angle spread differs depending on whether the
     * paddle is near the left edge, the right edge, or in the center.
     */
    public final void spawnWave() {
        Actor paddle = this.game.paddle;
        int speed = Tables.speedSteps[this.level];
        if (this.hasRoom()) {
            // 13762560 is 210 px and 327680 is 5 px. Near the right edge all three bubbles head
            // left, and near the left edge all three head right. In between they take both
            // diagonals and straight up; 46341 in both components gives a 45-degree angle.
            if (paddle.prevX
                    > 13762560) {
                this.obtainBubble()
                         .reset(
                                 paddle.x,
                                 13664256,
                                 -46341,
                                 -40000,
                                 speed);
                this.obtainBubble()
                         .reset(
                                 paddle.x,
                                 13664256,
                                 -46341,
                                 -46341,
                                 speed);
                this.obtainBubble()
                         .reset(
                                 paddle.x,
                                 13664256,
                                 -40000,
                                 -60000,
                                 speed);
            } else if (paddle.prevX
                    < 327680) {
                this.obtainBubble()
                         .reset(
                                 paddle.x,
                                 13664256,
                                 46341,
                                 -40000,
                                 speed);
                this.obtainBubble()
                         .reset(
                                 paddle.x,
                                 13664256,
                                 46341,
                                 -46341,
                                 speed);
                this.obtainBubble()
                         .reset(
                                 paddle.x,
                                 13664256,
                                 40000,
                                 -60000,
                                 speed);
            } else {
                this.obtainBubble()
                         .reset(
                                 paddle.x,
                                 13664256,
                                 46341,
                                 -46341,
                                 speed);
                this.obtainBubble()
                         .reset(
                                 paddle.x,
                                 13664256,
                                 -46341,
                                 -46341,
                                 speed);
                this.obtainBubble()
                         .reset(
                                 paddle.x,
                                 13664256,
                                 0,
                                 -65536,
                                 speed);
            }
        }
    }

    public final int checkCollisions(CollisionResolver[] resolvers, int index) {
        Actor[] bats = this.game.bats.sprites;
        int batCount = this.game.bats.spriteCount;
        Actor[] bars = this.game.bars.sprites;
        int barCount = this.game.bars.spriteCount;
        Paddle paddle = this.game.paddle;

        // Each active bubble is checked in a fixed order: the three borders, live bats, board
        // cells, the paddle, then bars. Each hit takes one resolver slot, and the return value is
        // the next free one.
        for (int i = 0; i < this.spriteCount; i++) {
            Actor bubble;
            if ((bubble = this.sprites[i]).active) {
                int j;
                int first;
                // the three borders of the playfield
                for (j = 0; j < 3; j++) {
                    if (resolvers[index].checkDirection(bubble, j)) {
                        index++;
                    }
                }

                for (j = 0; j < batCount; j++) {
                    Actor bat;
                    if ((bat = bats[j]).active) {
                        if (resolvers[index].checkSprite(bubble, bat, 2)) {
                            index++;
                        }
                    }
                }

                // Only the board-cell hits in first..index go to resolvePair; border, bat,
                // paddle and bar hits are left alone.
                first = index;
                index = CollisionResolver.scanGrid(bubble, this.grid, 4194304, resolvers, index);
                CollisionResolver.resolvePair(first, index, resolvers);
                if (paddle.active) {
                    if (resolvers[index].checkSprite(bubble,
                            paddle, 4)) {
                        index++;
                    }
                }

                for (j = 0; j < barCount; j++) {
                    if (resolvers[index].checkSprite(bubble, bars[j], 2)) {
                        index++;
                    }
                }
            }
        }

        return index;
    }

    public final void removeFinished() {
        for (int i = 0; i < this.spriteCount; i++) {
            Actor bubble;
            // 14909440 is 227.5 px, below the 224 px board; bubbles past it are dropped.
            if ((bubble = this.sprites[i]).prevY > 14909440) {
                this.scheduleRemoval(bubble);
            }
        }

        this.flushRemovals();
        // Losing the last bubble starts the paddle's death sequence. This also fires when the
        // layer was already empty on entry.
        if (this.spriteCount == 0) {
            this.game.paddle.requestDeathSequence();
        }
    }
    
    public final void render(Graphics g, boolean[][] dirty) {
        SpriteSheet sheet = this.game.imgSprites;

        for (int i = 0; i < this.spriteCount; i++) {
            Actor bubble;
            // Subtracting 229376 (3.5 px) centres the 7x7 frame at (278, 32) on the bubble.
            int drawX = (bubble = this.sprites[i]).x
                            - 229376
                            >> 16;
            int drawY = bubble.y
                            - 229376
                            >> 16;
            sheet.drawFrame(
                     g, 278, 32, drawX, drawY, 7, 7);
            GameScreen.markDirty(dirty,
                    drawX, drawY, 7, 7);
        }
    }
}
