package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Starts the game once in MicroEmulator's headless device, as the phone would, then stops its loop
 * so that the tests drive MainCanvas one tick at a time. Surefire gives each test class a JVM of
 * its own, so each class starts from a fresh record store.
 */
final class Phone {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static GameMidlet midlet;
    static MainCanvas canvas;

    static synchronized MainCanvas start() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", "src/main/jad/game.jad", "app.game.GameMidlet"});
            for (int i = 0; i < 200 && (GameMidlet.instance == null || GameMidlet.instance.mainCanvas == null); ++i) {
                Thread.sleep(25);
            }
            midlet = GameMidlet.instance;
            canvas = midlet.mainCanvas;
            canvas.stopLoop();
            // Lets a tick under way finish before the tests take over.
            Thread.sleep(300);
        }
        return canvas;
    }

    /**
     * The splash counts real milliseconds (3 s of logo, 3 s of title), so this ticks in real time
     * until the menu is current, picking the highlighted language if the picker shows.
     */
    static MenuScreen toMenu() throws Exception {
        start();
        long until = System.currentTimeMillis() + 15000;
        while (canvas.current != canvas.menu && System.currentTimeMillis() < until) {
            if (canvas.current == canvas.splash && canvas.languageIndex == -1 && canvas.game != null) {
                key(LEFT_SOFT);
            }
            tick(1);
            Thread.sleep(20);
        }
        return canvas.menu;
    }

    static void tick(int count) {
        for (int i = 0; i < count; ++i) {
            canvas.tick();
        }
    }

    /** A key pressed and released, then one tick. */
    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        canvas.tick();
    }

    static int code(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    /** Ticks in real time until the logo is over and the images are loaded, then draws the next screen. */
    static void afterLogo() throws Exception {
        long until = System.currentTimeMillis() + 10000;
        while (canvas.game == null && System.currentTimeMillis() < until) {
            tick(1);
            Thread.sleep(20);
        }
        tick(1);
    }

    /** A key on a menu row: the menu asks for the row in its update, the canvas runs it on the next tick. */
    static void choose(int code) {
        key(code);
        tick(1);
    }

    /** Rank, score and lives of the first pack as a cleared level 1 leaves them. */
    static void clearedLevel1(SaveData save) {
        save.setRank(0, 0);
        save.setSavedScore(0, 1234);
        save.setSavedLives(0, 3);
    }

    /** True once the game has quit: MicroEmulator then runs its launcher in the game's place. */
    static boolean quit() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /**
     * After a quit, starts the game again as MicroEmulator's launcher does, in the same emulator
     * and record store. Its loop is stopped as in start() unless loop is true.
     */
    static MainCanvas relaunch(boolean loop) throws Exception {
        GameMidlet old = midlet;
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        for (int i = 0; i < 200 && (GameMidlet.instance == old || GameMidlet.instance.mainCanvas == null); ++i) {
            Thread.sleep(25);
        }
        midlet = GameMidlet.instance;
        canvas = midlet.mainCanvas;
        if (!loop) {
            canvas.stopLoop();
            Thread.sleep(300);
        }
        return canvas;
    }

    /** The colour shown at x, y of the 240x320 layout, which the screens centre on the display. */
    static int pixel(int x, int y) {
        Image shot = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(shot.getGraphics());
        return rgb(shot, x + (canvas.getWidth() - 240) / 2, y + (canvas.getHeight() - 320) / 2);
    }

    /** The colour of an image of the jar at x, y. */
    static int pixel(String image, int x, int y) throws Exception {
        return rgb(Image.createImage(image), x, y);
    }

    private static int rgb(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Whether FontRenderer holds the strings of /lang_id.dat, written back in the file's layout. */
    static boolean languageLoaded(int id) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(FontRenderer.languageData.length);
        for (int i = 0; i < FontRenderer.languageData.length; ++i) {
            out.writeShort(FontRenderer.languageData[i].length);
            out.write(FontRenderer.languageData[i]);
        }
        InputStream in = Phone.class.getResourceAsStream("/lang_" + id + ".dat");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            file.write(b);
        }
        return Arrays.equals(file.toByteArray(), bytes.toByteArray());
    }
}
