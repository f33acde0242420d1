/*
 * Checks SaveData's fields on freshly loaded data: the defaults, that each per-level field reads
 * back without touching its neighbours or the score table, the 24-bit limit on saved scores, the
 * descending five-slot score table, and stars that never fall. Each test builds its own SaveData
 * through loaded(), whose arguments leave sound on and music off.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveDataTest {

    /**
     * The table each of the eight levels starts with, highest first.
     */
    private static final int[] DEFAULT_SCORES = {30000, 20000, 15000, 7500, 3000};

    private static SaveData loaded() {
        SaveData save = new SaveData("ON", "OFF");
        save.load();
        return save;
    }

    private static void assertScores(SaveData save, int level, int[] expected) {
        for (int i = 0; i < expected.length; ++i) {
            assertEquals("level " + level + " slot " + i, expected[i], save.getScore(level, i));
        }
    }

    @Test
    public void layoutKeepsEveryFieldApart() {
        SaveData save = loaded();
        assertTrue(save.isSound());
        assertFalse(save.isMusic());
        assertEquals(-1, save.getLanguage());
        for (int level = 0; level < 8; ++level) {
            assertEquals(-1, save.getRank(level));
            assertScores(save, level, DEFAULT_SCORES);
        }

        // Every field of level 3 set, then read back beside untouched levels 2 and 4.
        save.setStars(3, 2);
        save.setRank(3, 1);
        // 0xABCDEF needs exactly 24 bits, so it reads back whole.
        save.setSavedScore(3, 0xABCDEF);
        save.setSavedLives(3, 5);
        save.markCompleted(3);
        assertEquals(2, save.getStars(3));
        assertEquals(1, save.getRank(3));
        assertEquals(0xABCDEF, save.getSavedScore(3));
        assertEquals(5, save.getSavedLives(3));
        assertTrue(save.isCompleted(3));
        assertScores(save, 3, DEFAULT_SCORES);
        // Levels 2 and 4, the neighbours on either side of level 3.
        for (int level = 2; level <= 4; level += 2) {
            assertEquals(0, save.getStars(level));
            assertEquals(-1, save.getRank(level));
            assertEquals(0, save.getSavedScore(level));
            assertEquals(0, save.getSavedLives(level));
            assertFalse(save.isCompleted(level));
            assertScores(save, level, DEFAULT_SCORES);
        }

        // Only the low 24 bits are kept.
        save.setSavedScore(3, 0x1234567);
        // 0x1234567 has 25 bits; dropping the top 0x1000000 leaves 0x234567.
        assertEquals(0x234567, save.getSavedScore(3));
        save.setSavedScore(3, -1);
        // -1 is all ones, so its low 24 bits give 0xFFFFFF, which is 16777215.
        assertEquals(16777215, save.getSavedScore(3));
        // Level 3's lives stay 5, so an oversized score does not spill into them.
        assertEquals(5, save.getSavedLives(3));
    }

    @Test
    public void addScoreInsertsInRankOrder() {
        // Level 7 holds the last bytes of the record; level 6 must not change.
        SaveData save = loaded();
        // 40000 tops 30000, so it takes slot 0 and 3000 falls off the end.
        save.addScore(7, 40000);
        assertScores(save, 7, new int[] {40000, 30000, 20000, 15000, 7500});
        save.addScore(7, 16000);
        assertScores(save, 7, new int[] {40000, 30000, 20000, 16000, 15000});
        // An equal score lands below the one already there.
        save.addScore(7, 20000);
        assertScores(save, 7, new int[] {40000, 30000, 20000, 20000, 16000});
        // 100 is below the last slot's 16000, so the table stays as it was.
        save.addScore(7, 100);
        assertScores(save, 7, new int[] {40000, 30000, 20000, 20000, 16000});
        assertScores(save, 6, DEFAULT_SCORES);
    }

    @Test
    public void starsOnlyRise() {
        SaveData save = loaded();
        save.setStars(0, 2);
        // A lower count is ignored.
        save.setStars(0, 1);
        assertEquals(2, save.getStars(0));
        save.setStars(0, 3);
        assertEquals(3, save.getStars(0));
    }
}
