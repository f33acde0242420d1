/*
 * Keeps a pool-backed list of bars that bounce between horizontal limits. addBars builds them from
 * parallel arrays. update only reverses a bar's velX when its next step would reach minX or maxX.
 * render draws one fixed 38 by 11 sheet region per bar and marks that area dirty.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class BarLayer extends SpriteLayer implements Tables {

    public BarLayer(GameScreen game, int param2) {
        super(game, param2);
    }

    /**
     * Reuses a pooled Bar when obtainFromPool returns one, otherwise allocates; the bar is stored
     * before reset fills in its position and limits.
     */
    private void addBar(int col, int row, int span, int speed) {
        Bar bar;
        if ((bar = (Bar) this.obtainFromPool()) == null) {
            bar = new Bar();
        }
        this.sprites[this.spriteCount++] = bar;
        bar.reset(col, row, span, speed);
    }

    /**
     * The loop length comes from cols, so rows, spans and speeds must each have at least as many
     * entries.
     */
    public final void addBars(int[] cols, int[] rows, int[] spans, int[] speeds) {
        for (int i = 0; i < cols.length; ++i) {
            this.addBar(cols[i], rows[i], spans[i], speeds[i]);
        }
    }

    public final void update() {
        for (int i = 0; i < this.spriteCount; ++i) {
            Bar bar;
            int nextX = (bar = (Bar) this.sprites[i]).x + bar.velX;
            if (bar.velX < 0 && nextX <= bar.minX || bar.velX > 0 && nextX >= bar.maxX) {
                bar.velX *= -1;
            }
        }
    }

    public final void render(Graphics graphics, boolean[][] param2) {
        SpriteSheet sheet = this.game.imgSprites;

        for (int i = 0; i < this.spriteCount; ++i) {
            Actor sprite = this.sprites[i];
            // Subtracting 1212416 (18.5 units, half of the bar's 37-unit width) and shifting right
            // 16 gives the left pixel; the y line does the same with 5.5 units.
            int frameX = sprite.x - 1212416 >> 16;  // x offset
            int frameY = sprite.y - 360448 >> 16;    // y offset
            sheet.drawFrame(graphics, 242, 49, frameX, frameY, 38, 11);
            GameScreen.markDirty(param2, frameX, frameY, 38, 11);
        }
    }
}
