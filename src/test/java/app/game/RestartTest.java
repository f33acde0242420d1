package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The language picker, then what a restart keeps. Run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestartTest {

    /** The picker row whose marker shows, or -1. */
    private static int markedRow() throws Exception {
        int mark = Phone.pixel("/menu.png", 181, 135);
        return Phone.pixel(78, 98) == mark ? 0 : Phone.pixel(78, 118) == mark ? 1 : -1;
    }

    @Test
    public void step1PickerMovesPicksAndQuits() throws Exception {
        MainCanvas canvas = Phone.start();
        Phone.afterLogo();
        int up = Phone.code(Canvas.UP);
        int down = Phone.code(Canvas.DOWN);
        assertEquals(0, markedRow());
        Phone.key(up);
        assertEquals(1, markedRow());
        Phone.key(down);
        assertEquals(0, markedRow());
        Phone.key(down);
        assertEquals(1, markedRow());
        // The right soft key quits, saving first.
        canvas.saveData.setSound(false);
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.quit());
        SaveData saved = new SaveData("ON", "ON");
        saved.load();
        assertFalse(saved.isSound());
        assertEquals(-1, saved.getLanguage());
        // No language yet, so the picker again; FIRE picks the marked row.
        canvas = Phone.relaunch(false);
        Phone.afterLogo();
        Phone.key(down);
        Phone.key(Phone.code(Canvas.FIRE));
        assertEquals(1, canvas.languageIndex);
        assertEquals(1, canvas.saveData.getLanguage());
        assertTrue(Phone.languageLoaded(1));
        assertFalse(Phone.languageLoaded(0));
        assertEquals(Phone.pixel("/splash.png", 120, 160), Phone.pixel(120, 160));
    }

    @Test
    public void step2SettingsAndProgressSurviveARestart() throws Exception {
        if (Phone.start() != null && Phone.quit()) {
            Phone.relaunch(false);
        }
        Phone.toMenu();
        SaveData save = Phone.midlet.saveData;
        int language = save.getLanguage();
        int up = Phone.code(Canvas.UP);
        int down = Phone.code(Canvas.DOWN);
        // Music off on row 2, and a new game whose level-1 board is kept.
        Phone.key(down);
        Phone.key(down);
        Phone.choose(Phone.code(Canvas.FIRE));
        Phone.key(up);
        Phone.key(up);
        Phone.choose(Phone.code(Canvas.FIRE));
        int[][] level1 = new int[16][];
        for (int i = 0; i < 16; ++i) {
            level1[i] = (int[]) Phone.canvas.game.board.cells[i].clone();
        }
        Phone.canvas.requestState(6);
        Phone.tick(1);
        Phone.clearedLevel1(save);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.quit());
        SaveData saved = new SaveData("ON", "ON");
        saved.load();
        assertFalse(saved.isMusic());
        assertEquals(language, saved.getLanguage());
        assertEquals(0, saved.getRank(0));
        assertEquals(1234, saved.getSavedScore(0));
        assertEquals(3, saved.getSavedLives(0));
        // The second start finds the language: the title after the logo, no picker. A phone
        // starts with no language loaded.
        FontRenderer.languageData = null;
        MainCanvas canvas = Phone.relaunch(false);
        assertEquals(language, canvas.languageIds[canvas.languageIndex]);
        Phone.afterLogo();
        assertEquals(Phone.pixel("/splash.png", 120, 160), Phone.pixel(120, 160));
        assertTrue(Phone.languageLoaded(language));
        Phone.toMenu();
        assertFalse(Phone.midlet.saveData.isMusic());
        // Continue: level 2, with the saved score and lives.
        Phone.key(down);
        Phone.choose(Phone.code(Canvas.FIRE));
        assertTrue(canvas.current == canvas.game);
        assertFalse(Arrays.deepEquals(level1, canvas.game.board.cells));
        assertEquals(1234, Phone.midlet.saveData.getSavedScore(0));
        assertEquals(3, Phone.midlet.saveData.getSavedLives(0));
    }
}
