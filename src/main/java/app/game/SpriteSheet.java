package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {

    private Image image;

    public SpriteSheet(String path) throws Exception {
        this.image = loadImage(path);
    }

    /**
     * Copies the width by height region at sourceX, sourceY of the image to x, y.
     */
    public final void drawFrame(Graphics graphics, int sourceX, int sourceY, int x, int y, int width, int height) {
        try {
            // Any exception, such as a region outside the image, is swallowed and nothing is drawn.
            graphics.drawRegion(this.image, sourceX, sourceY, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception exception) {
        }
    }

    private static Image loadImage(String path) throws Exception {
        return Image.createImage(path);
    }
}
