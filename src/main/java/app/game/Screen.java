/*
 * Base for screens holding a MainCanvas owner and a frame counter: subclasses supply update and
 * render, and the key and onShow hooks do nothing unless overridden.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public abstract class Screen implements Tables {

    protected MainCanvas owner;
    protected int frame;

    public abstract void update();

    public abstract void render(Graphics graphics, int width, int height);

    public void onKeyReleased(int keyCode) {
    }

    public void onKeyRepeated(int keyCode) {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onShow() {
    }

}
