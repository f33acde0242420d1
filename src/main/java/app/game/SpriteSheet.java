package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {

    private Image image;

    public SpriteSheet(String param1) throws Exception {
        this.image = loadImage(param1);
    }

    /**
     * param2 and param3 are the source position, param4 and param5 the destination, param6 and
     * param7 the size.
     */
    public final void drawFrame(Graphics graphics, int param2, int param3, int param4, int param5, int param6, int param7) {
        try {
            // Any exception, such as a region outside the image, is swallowed and nothing is drawn.
            graphics.drawRegion(this.image, param2, param3, param6, param7, Sprite.TRANS_NONE, param4, param5, Graphics.TOP | Graphics.LEFT);
        } catch (Exception exception) {
        }
    }

    private static Image loadImage(String param0) throws Exception {
        return Image.createImage(param0);
    }
}
