package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Layer of the paddle's laser shots. A shot breaks the brick it meets and stops on a solid cell or
 * a bar.
 */
public final class ShotGroup extends SpriteLayer {

    public ShotGroup(final GameScreen game, final int capacity) {
        super(game, capacity);
    }

    /**
     * Two shots from the paddle's ends, only while there is room for both.
     */
    public final void fire() {
        final Actor paddle = this.game.paddle;
        if (this.spriteCount + 2 <= this.sprites.length) {
            // 98304 (1.5) keeps each shot inside the paddle's end, and 491520 (7.5) stands it on
            // the paddle's top.
            final int y = paddle.y - paddle.height - 491520;
            this.add(paddle.x - paddle.width + 98304, y);
            this.add(paddle.x + paddle.width - 98304, y);
        }
    }

    private void add(final int x, final int y) {
        ProjectileSprite shot;
        if ((shot = (ProjectileSprite) this.obtainFromPool()) == null) {
            shot = new ProjectileSprite(this);
        }
        this.sprites[this.spriteCount++] = shot;
        shot.placeAt(x, y);
    }

    public final void updateShots() {
        for (int i = 0; i < this.spriteCount; ++i) {
            // -491520 is -7.5: the whole shot has left the top of the field.
            if (this.sprites[i].prevY < -491520) {
                this.scheduleRemoval(this.sprites[i]);
            }
        }
        this.flushRemovals();
    }

    public final int checkCollisions(final CollisionResolver[] collisions, int collisionCount) {
        final Actor[] bars = this.game.bars.sprites;
        final int barCount = this.game.bars.spriteCount;

        for (int i = 0; i < this.spriteCount; ++i) {
            final Actor shot = this.sprites[i];
            // Bit 22, as for the balls: GameScreen hands these hits to Board.onHit.
            collisionCount = CollisionResolver.scanGrid(shot, this.grid, 4194304,
                                                        collisions, collisionCount);
            for (int j = 0; j < barCount; ++j) {
                if (collisions[collisionCount].checkSprite(shot, bars[j], 0)) {
                    ++collisionCount;
                }
            }
        }
        return collisionCount;
    }

    public final void drawShots(final Graphics g, final boolean[][] dirty) {
        final SpriteSheet imgSprites = this.game.imgSprites;

        for (int i = 0; i < this.spriteCount; ++i) {
            final Actor shot = this.sprites[i];
            final int x = shot.x - shot.width >> 16;
            final int y = shot.y - shot.height >> 16;
            imgSprites.drawFrame(g, 328, 22, x, y, 3, 15);
            GameScreen.markDirty(dirty, x, y, 3, 15);
        }
    }
}
