package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first run to the menu, the menu's rows and pages, and quitting. Run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void step1StartShowsLogoPickerTitleThenMenu() throws Exception {
        MainCanvas canvas = Phone.start();
        assertTrue(canvas.current == canvas.splash);
        assertEquals(Phone.pixel("/oberon.png", 120, 160), Phone.pixel(120, 160));
        // A first run with two languages: the picker, first row marked.
        Phone.afterLogo();
        assertEquals(-1, canvas.languageIndex);
        assertEquals(Phone.pixel("/menu.png", 181, 135), Phone.pixel(78, 98));
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(0, canvas.saveData.getLanguage());
        assertTrue(Phone.languageLoaded(0));
        assertEquals(Phone.pixel("/splash.png", 120, 160), Phone.pixel(120, 160));
        // The title stays 3 s of real time, then the menu.
        Phone.tick(3);
        assertTrue(canvas.current == canvas.splash);
        assertTrue(Phone.toMenu() == canvas.current);
    }

    @Test
    public void step2MenuCursorRowsAndExitPage() throws Exception {
        MenuScreen menu = Phone.toMenu();
        SaveData save = Phone.midlet.saveData;
        int up = Phone.code(Canvas.UP);
        int down = Phone.code(Canvas.DOWN);
        Phone.key(up);
        assertEquals(0, menu.cursor);
        assertEquals(0, menu.selected);
        for (int i = 0; i < 4; ++i) {
            Phone.key(down);
        }
        // The row run and the row lit.
        assertEquals(3, menu.cursor);
        assertEquals(3, menu.selected);
        Phone.key(up);
        // Row 2 flips the music, both ways.
        Phone.choose(Phone.code(Canvas.FIRE));
        assertFalse(save.isMusic());
        Phone.choose(Phone.code(Canvas.FIRE));
        assertTrue(save.isMusic());
        // New game: level 1 with the pack's slots reset, over a cleared level 1's.
        Phone.key(up);
        Phone.key(up);
        Phone.clearedLevel1(save);
        Phone.choose(Phone.code(Canvas.FIRE));
        assertTrue(Phone.canvas.current == Phone.canvas.game);
        assertEquals(1, Phone.canvas.game.state);
        assertEquals(-1, save.getRank(0));
        assertEquals(0, save.getSavedScore(0));
        assertEquals(5, save.getSavedLives(0));
        // Back as the game asks; Continue (the left soft key runs a row too) keeps them.
        Phone.canvas.requestState(6);
        Phone.tick(1);
        Phone.clearedLevel1(save);
        Phone.key(down);
        Phone.choose(Phone.LEFT_SOFT);
        assertTrue(Phone.canvas.current == Phone.canvas.game);
        assertEquals(0, save.getRank(0));
        assertEquals(1234, save.getSavedScore(0));
        assertEquals(3, save.getSavedLives(0));
        // The exit page: no goes back to the list, where keys move the cursor again.
        Phone.canvas.requestState(6);
        Phone.tick(1);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(down);
        assertEquals(0, menu.cursor);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(down);
        assertEquals(1, menu.cursor);
        // Yes quits.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.quit());
        // The Exit row quits too.
        Phone.relaunch(false);
        menu = Phone.toMenu();
        for (int i = 0; i < 3; ++i) {
            Phone.key(down);
        }
        Phone.key(Phone.code(Canvas.FIRE));
        assertFalse(Phone.quit());
        Phone.tick(1);
        assertTrue(Phone.quit());
    }

    /** The thread running MainCanvas's loop, or null. */
    private static Thread loopThread() {
        Map threads = Thread.getAllStackTraces();
        for (Iterator i = threads.keySet().iterator(); i.hasNext();) {
            Thread thread = (Thread) i.next();
            if (Arrays.asList((Object[]) threads.get(thread)).toString().indexOf("MainCanvas.run") >= 0) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void step3ExitSavesAndStopsTheLoop() throws Exception {
        if (!Phone.quit()) {
            Phone.start().stopLoop();
            Phone.midlet.exit();
        }
        // With its own loop running this time.
        MainCanvas canvas = Phone.relaunch(true);
        Thread.sleep(300);
        Thread loop = loopThread();
        assertTrue(loop != null);
        canvas.soundManager.toggleSound(true);
        // MicroEmulator's notifyDestroyed calls destroyApp again; a phone need not, so exit saves first.
        RecordStore store = RecordStore.openRecordStore("SETTINGS", false);
        final StringBuffer firstSave = new StringBuffer();
        store.addRecordListener(new RecordListener() {
            public void recordAdded(RecordStore store, int id) {
            }

            public void recordChanged(RecordStore store, int id) {
                if (firstSave.length() == 0) {
                    firstSave.append(Arrays.asList(new Throwable().getStackTrace()));
                }
            }

            public void recordDeleted(RecordStore store, int id) {
            }
        });
        Phone.midlet.exit();
        assertTrue(Phone.quit());
        assertTrue(firstSave.indexOf("GameMidlet.exit") >= 0);
        assertTrue(firstSave.indexOf("notifyDestroyed") < 0);
        SaveData saved = new SaveData("ON", "ON");
        saved.load();
        assertFalse(saved.isSound());
        // Woken from its sleep, or from a paint waiting for the display that has gone, the loop ends.
        loop.interrupt();
        loop.join(1000);
        assertFalse(loop.isAlive());
    }
}
