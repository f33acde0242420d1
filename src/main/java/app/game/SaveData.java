package app.game;

import javax.microedition.rms.RecordStore;

/**
 * Persists the player's settings, per-level values and high-score tables to
 * the device record store (RMS).
 *
 * <p>The stored layout is a flat byte array that begins with a 3-byte header
 * (sound on/off, music on/off, language id) followed by one
 * {@value #LEVEL_RECORD_SIZE}-byte block per level, each containing:
 * <ul>
 *   <li>1 byte  &mdash; stars</li>
 *   <li>1 byte  &mdash; rank</li>
 *   <li>3 bytes &mdash; saved score (medium int)</li>
 *   <li>1 byte  &mdash; saved lives</li>
 *   <li>1 byte  &mdash; completed flag</li>
 *   <li>{@value #HIGH_SCORE_COUNT} x 3 bytes &mdash; high scores (medium int)</li>
 * </ul>
 */
public final class SaveData {

    // -- Layout constants ----------------------------------------------------

    /** Bytes in one medium int (24-bit big-endian). */
    private static final int MEDIUM_INT_SIZE = 3;

    /** Bits stored in a medium int (24). */
    private static final int MEDIUM_INT_BITS = MEDIUM_INT_SIZE << 3;

    /** Number of high-score slots kept per level. */
    private static final int HIGH_SCORE_COUNT = 5;

    /** Bytes per level block: 7 fixed bytes + the high-score table. */
    private static final int LEVEL_RECORD_SIZE = 7 + HIGH_SCORE_COUNT * MEDIUM_INT_SIZE;

    /** Number of levels covered by the stored data. */
    private static final int LEVEL_COUNT = 8;

    /** Total size of the whole save record. */
    private static final int SAVE_SIZE = 3 + LEVEL_COUNT * LEVEL_RECORD_SIZE;

    // -- Header offsets --

    private static final int IDX_SOUND = 0;
    /**
     * IDX_LEVEL is also the last header byte. Every level block starts at IDX_LEVEL + 1 + level *
     * LEVEL_RECORD_SIZE, so level 0 starts at byte 3 and level 7 at 3 + 7 * 22 = 157, ending on
     * byte 178 of the 179-byte record.
     */
    private static final int IDX_MUSIC = 1;
    private static final int IDX_LEVEL = 2;

    // -- Per-level relative offsets (from the start of a level block) --

    private static final int REL_STARS     = 0;
    private static final int REL_RANK      = 1;
    private static final int REL_SAVED_SCORE = 2;
    private static final int REL_SAVED_LIVES = 5;
    private static final int REL_COMPLETED = 6;
    /**
     * The five scores fill bytes 7..21 of the 22-byte block, so REL_SCORES + HIGH_SCORE_COUNT *
     * MEDIUM_INT_SIZE must equal LEVEL_RECORD_SIZE.
     */
    private static final int REL_SCORES    = 7;

    // -- Default values --

    /** Default high scores, stored highest first. */
    private static final int[] DEFAULT_HIGH_SCORES = {
        30000, 20000, 15000, 7500, 3000
    };

    // -- State ---------------------------------------------------------------

    /** The backing byte array containing the full save record. */
    private byte[] data;

    /** Open record store reference. */
    private RecordStore store;

    /* Initial settings, written into the header by initDefaults(). */
    private int sound;
    private int music;

    /**
     * Constructs the save manager with an initial sound and music setting.
     *
     * @param soundSetting  {@code "ON"} or {@code "OFF"}
     * @param musicSetting  {@code "ON"} or {@code "OFF"}
     */
    public SaveData(final String soundSetting, final String musicSetting) {
        try {
            // Any string other than exactly "OFF" enables the setting. Music is read first, so a
            // null musicSetting leaves both values at 0, while a null soundSetting still keeps the
            // music value.
            this.music = musicSetting.equals("OFF") ? 0 : 1;
            this.sound = soundSetting.equals("OFF") ? 0 : 1;
        } catch (final Exception ignored) {
            // A missing setting string leaves the remaining values at 0 (off).
        }
    }

    /** Populates {@link #data} with default values for a fresh game. */
    private void initDefaults() {
        // An existing array is reused. The saved score and lives are not written here: they are
        // zero on a new array and otherwise keep their earlier values.
        if (data == null) {
            data = new byte[SAVE_SIZE];
        }

        // Write cached settings into the header.
        data[IDX_SOUND] = (byte) sound;
        data[IDX_MUSIC] = (byte) music;
        // Stored as 0xFF, which getLanguage returns as -1 after sign extension.
        data[IDX_LEVEL] = (byte) 0xFF;

        int levelOffset = 0;
        for (int i = 0; i < LEVEL_COUNT; ++i, levelOffset += LEVEL_RECORD_SIZE) {
            data[IDX_LEVEL + 1 + levelOffset + REL_STARS]     = 0;
            // 0xFF reads back as -1 through getRank.
            data[IDX_LEVEL + 1 + levelOffset + REL_RANK]      = (byte) 0xFF;
            data[IDX_LEVEL + 1 + levelOffset + REL_COMPLETED] = 0;

            for (int j = 0; j < HIGH_SCORE_COUNT; ++j) {
                // DEFAULT_HIGH_SCORES needs at least HIGH_SCORE_COUNT entries, each below 2^24.
                writeMedium(data, IDX_LEVEL + 1 + levelOffset + REL_SCORES + j * MEDIUM_INT_SIZE,
                            DEFAULT_HIGH_SCORES[j]);
            }
        }
    }

    /**
     * Loads the save data from the record store, or initializes defaults if
     * no saved record exists.
     */
    public final void load() {
        // Defaults are built first so an empty store receives a full record. If opening the store
        // throws, data still holds these defaults and the accessors keep working.
        initDefaults();
        try {
            store = RecordStore.openRecordStore("SETTINGS", true);
            try {
                // The first record added to an RMS store gets id 1, which is the id that getRecord
                // and save() use.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, SAVE_SIZE);
                } else {
                    // This replaces the default array with the stored bytes as a whole.
                    data = store.getRecord(1);
                }
            } finally {
                // Closed on a failure too, or each later open would add to the store's open count.
                store.closeRecordStore();
            }
        } catch (final Exception ignored) {
            // Silently fail if record store access fails.
        }
    }

    /** Writes the current save data to the record store. */
    public final void save() {
        try {
            store = RecordStore.openRecordStore("SETTINGS", true);
            try {
                // Record 1 is the one load() adds to an empty store. Any exception here is
                // swallowed without telling the caller.
                store.setRecord(1, data, 0, SAVE_SIZE);
            } finally {
                store.closeRecordStore();
            }
        } catch (final Exception ignored) {
            // Silently fail if record store write fails.
        }
    }

    // -- Settings accessors --------------------------------------------------

    /**
     * @return {@code true} if sound is enabled.
     */
    public final boolean isSound() {
        // The lock is on the array object, not on this instance, and load() replaces that array.
        synchronized (data) {
            return data[IDX_SOUND] == 1;
        }
    }

    /**
     * Enables or disables sound.
     * @param enabled  {@code true} to enable sound
     */
    public final void setSound(final boolean enabled) {
        synchronized (data) {
            this.data[IDX_SOUND] = (byte) (enabled ? 1 : 0);
        }
    }

    /**
     * @return {@code true} if music is enabled.
     */
    public final boolean isMusic() {
        return this.data[IDX_MUSIC] == 1;
    }

    /**
     * Enables or disables music.
     * @param enabled  {@code true} to enable music
     */
    public final void setMusic(final boolean enabled) {
        this.data[IDX_MUSIC] = (byte) (enabled ? 1 : 0);
    }

    // -- Level accessors -----------------------------------------------------

    /**
     * Sets the language id.
     * @param language the language id
     */
    public final void setLanguage(final byte language) {
        this.data[IDX_LEVEL] = language;
    }

    /**
     * @return the language id.
     */
    public final int getLanguage() {
        // The byte is sign-extended, so stored values 128..255 come back negative.
        return this.data[IDX_LEVEL];
    }

    /**
     * @param level  the level index
     * @return the number of stars stored for the given level.
     */
    public final int getStars(final int level) {
        return this.data[IDX_LEVEL + 1 + level * LEVEL_RECORD_SIZE + REL_STARS];
    }

    /**
     * Updates the star count for a level if the new value is higher.
     * @param level  the level index
     * @param stars  the star count
     */
    public final void setStars(final int level, final int stars) {
        // The star count only goes up. The comparison uses the sign-extended stored byte.
        if (stars > getStars(level)) {
            this.data[IDX_LEVEL + 1 + level * LEVEL_RECORD_SIZE + REL_STARS] = (byte) stars;
        }
    }

    /**
     * @param level  the level index
     * @return the rank for the given level.
     */
    public final int getRank(final int level) {
        return this.data[IDX_LEVEL + 1 + level * LEVEL_RECORD_SIZE + REL_RANK];
    }

    /**
     * Sets the rank for a level.
     * @param level  the level index
     * @param rank   the rank value
     */
    public final void setRank(final int level, final int rank) {
        this.data[IDX_LEVEL + 1 + level * LEVEL_RECORD_SIZE + REL_RANK] = (byte) rank;
    }

    /**
     * @param level  the level index
     * @return the saved score for the given level.
     */
    public final int getSavedScore(final int level) {
        // Unsigned, so the result is in 0..16,777,215.
        return readMedium(this.data, IDX_LEVEL + 1 + level * LEVEL_RECORD_SIZE + REL_SAVED_SCORE);
    }

    /**
     * Sets the saved score for a level.
     * @param level  the level index
     * @param score  the score
     */
    public final void setSavedScore(final int level, final int score) {
        // Only the low 24 bits are kept; a score of -1 reads back as 16,777,215.
        writeMedium(this.data, IDX_LEVEL + 1 + level * LEVEL_RECORD_SIZE + REL_SAVED_SCORE, score);
    }

    /**
     * @param level  the level index
     * @return the saved lives for the given level.
     */
    public final int getSavedLives(final int level) {
        // Sign-extended like the other single-byte fields.
        return this.data[IDX_LEVEL + 1 + level * LEVEL_RECORD_SIZE + REL_SAVED_LIVES];
    }

    /**
     * Sets the saved lives for a level.
     * @param level  the level index
     * @param lives  the lives
     */
    public final void setSavedLives(final int level, final int lives) {
        this.data[IDX_LEVEL + 1 + level * LEVEL_RECORD_SIZE + REL_SAVED_LIVES] = (byte) lives;
    }

    /**
     * @param level  the level index
     * @return {@code true} if the level has been completed.
     */
    public final boolean isCompleted(final int level) {
        // Only the exact value 1 counts as completed. The default is 0.
        return this.data[IDX_LEVEL + 1 + level * LEVEL_RECORD_SIZE + REL_COMPLETED] == 1;
    }

    /**
     * Marks a level as completed.
     * @param level  the level index
     */
    public final void markCompleted(final int level) {
        this.data[IDX_LEVEL + 1 + level * LEVEL_RECORD_SIZE + REL_COMPLETED] = 1;
    }

    // -- Score accessors -----------------------------------------------------

    /**
     * Returns the score at the given rank position for a level.
     * @param level  the level index
     * @param index  the rank index (0 = highest)
     * @return the score.
     */
    public final int getScore(final int level, final int index) {
        // Valid index values are 0..HIGH_SCORE_COUNT-1, with 0 holding the highest score.
        return readMedium(this.data, IDX_LEVEL + 1 + level * LEVEL_RECORD_SIZE
                          + REL_SCORES + index * MEDIUM_INT_SIZE);
    }

    /**
     * Inserts a score into the level's high-score table in the correct rank
     * position. If the score is higher than an existing entry, it shifts
     * lower entries down.
     *
     * @param level  the level index
     * @param score  the score to add
     */
    public final void addScore(final int level, final int score) {
        // The table stays sorted highest first. The new score goes before the first entry it
        // strictly exceeds, so it lands below any equal scores. A score not above the lowest entry
        // changes nothing.
        for (int i = 0; i < HIGH_SCORE_COUNT; ++i) {
            if (score > getScore(level, i)) {
                // Shift lower scores down, then insert the new score.
                int srcOffset = IDX_LEVEL + 1 + level * LEVEL_RECORD_SIZE + REL_SCORES
                               + i * MEDIUM_INT_SIZE;
                // This moves slots i..3 down by one and overwrites slot 4, which drops the lowest
                // score. For i = 1 it moves (5-1-1)*3 = 9 bytes. System.arraycopy copies
                // overlapping ranges correctly.
                System.arraycopy(this.data, srcOffset,
                                 this.data, srcOffset + MEDIUM_INT_SIZE,
                                 (HIGH_SCORE_COUNT - 1 - i) * MEDIUM_INT_SIZE);
                writeMedium(this.data, srcOffset, score);
                return;
            }
        }
    }

    // -- Medium-int I/O: 24-bit big-endian integer storage --------------------

    /**
     * Reads a 24-bit unsigned big-endian integer from the byte array.
     * @param data    the source byte array
     * @param offset  the starting offset
     * @return the 24-bit value.
     */
    private static int readMedium(final byte[] data, final int offset) {
        // The & 0xFF stops each byte from sign-extending, so the result is never negative.
        return ((data[offset] & 0xFF) << (MEDIUM_INT_BITS - 8))
             | ((data[offset + 1] & 0xFF) << (MEDIUM_INT_BITS - 16))
             | (data[offset + 2] & 0xFF);
    }

    /**
     * Writes a 24-bit big-endian integer into the byte array.
     * @param data    the target byte array
     * @param offset  the starting offset
     * @param value   the value to write (must fit in 24 bits)
     */
    private static void writeMedium(final byte[] data, final int offset, final int value) {
        // Only the low 24 bits survive. For example, 30000 = 0x007530 is stored as the bytes 0x00,
        // 0x75, 0x30.
        data[offset]     = (byte) (0xFF & (value >> (MEDIUM_INT_BITS - 8)));
        data[offset + 1] = (byte) (0xFF & (value >> (MEDIUM_INT_BITS - 16)));
        data[offset + 2] = (byte) (0xFF & value);
    }
}
