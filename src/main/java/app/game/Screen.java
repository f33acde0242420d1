package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Base for full-screen states. The key and show hooks do nothing unless overridden.
 */
public abstract class Screen implements Tables {

    protected MainCanvas owner;
    protected int frame;

    public abstract void update();

    public abstract void render(Graphics graphics, int param2, int param3);

    public void onKeyReleased(int param1) {
    }

    public void onKeyRepeated(int param1) {
    }

    public void onKeyPressed(int param1) {
    }

    public void onShow() {
    }

}
