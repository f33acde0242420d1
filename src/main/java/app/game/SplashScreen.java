package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shown at boot: logo splash, title splash, and (when multiple languages are
 * available) a language picker.
 */
public final class SplashScreen extends Screen {

    /** Splash-screen image resource paths, indexed by splash image type. */
    private static final String[] IMAGE_PATHS = { "/oberon.png", "/splash.png" };

    // -- Image frames --

    private static final int FRAME_LOGO  = 0;
    /**
     * Used as an index into IMAGE_PATHS.
     */
    private static final int FRAME_TITLE = 1;

    /** Currently loaded splash image. */
    private Image image;

    /** Time when the current splash state started, in milliseconds since epoch. */
    private long startedAtMs;

    /** Whether the user has confirmed the language selection. */
    private boolean languageConfirmed;

    /** The currently highlighted language index. */
    private int highlightedLanguage;

    // -- State machine --

    /** Possible internal states of the splash sequence. */
    private static final int STATE_LOGO      = 0;
    private static final int STATE_TITLE     = 1;
    private static final int STATE_SELECT    = 2;
    /**
     * The sequence runs LOGO, then SKIP, then either TITLE or SELECT, and from SELECT on to TITLE;
     * TITLE then hands off through requestState(3).
     */
    private static final int STATE_SKIP      = 3;

    /** Current state of the splash sequence. */
    private int state;

    /**
     * Constructs the splash screen and starts the logo display timer.
     *
     * @param owner the owning {@link MainCanvas} that manages
     *              state transitions
     */
    public SplashScreen(final MainCanvas owner) {
        this.owner = owner;
        this.frame = 0;
        // A failed load is swallowed and leaves image unchanged.
        loadImage(FRAME_LOGO);
        // Baseline for the 3000 ms logo display.
        this.startedAtMs = System.currentTimeMillis();
        this.languageConfirmed = false;
        this.state = STATE_LOGO;
    }

    /** {@inheritDoc} */
    public final synchronized void update() {
        final long now = System.currentTimeMillis();
        final long elapsed = now - this.startedAtMs;

        switch (this.state) {
            case STATE_LOGO:
                if (elapsed >= 3000L) {
                    loadImage(FRAME_TITLE);
                    this.frame = 0;
                    // The state goes to SKIP rather than TITLE. startedAtMs is not reset here;
                    // SKIP resets it when it moves on to TITLE.
                    this.state = STATE_SKIP;
                }
                break;

            case STATE_TITLE:
                if (elapsed >= 3000L) {
                    // The 3000 ms are measured from the startedAtMs reset made on entry to TITLE.
                    switchScreen();
                }
                break;

            case STATE_SELECT:
                // Check user confirmation.
                if (this.languageConfirmed) {
                    this.frame = 0;
                    // Restarts the clock so the title's 3000 ms count from the confirmation.
                    this.startedAtMs = now;
                    this.state = STATE_TITLE;
                    this.owner.soundManager.play(0, true);
                }
                break;

            case STATE_SKIP:
                // An index of -1 is treated as no stored language. The picker is shown only when
                // there are several languages and none is stored.
                this.highlightedLanguage = this.owner.languageIndex;
                this.owner.loadImages(0);
                if (this.owner.languageIds.length == 1 || this.highlightedLanguage != -1) {
                    this.highlightedLanguage =
                            (this.highlightedLanguage == -1) ? 0 : this.highlightedLanguage;
                    // This confirms directly, so STATE_SELECT is skipped entirely on this path.
                    confirmLanguage();
                    this.frame = 0;
                    this.startedAtMs = now;
                    this.state = STATE_TITLE;
                    this.owner.soundManager.play(0, true);
                } else {
                    // The picker opens with the first entry highlighted.
                    this.highlightedLanguage = 0;
                    this.state = STATE_SELECT;
                }
                break;

            default:
                break;
        }
    }

    /** {@inheritDoc} */
    public final synchronized void render(final Graphics g, final int viewW, final int viewH) {
        switch (this.state) {
            case STATE_LOGO:
            case STATE_TITLE:
                // The image is drawn only while frame is 0. Every transition into LOGO or TITLE
                // resets frame to 0.
                if (this.frame == 0) {
                    g.translate((viewW - 240) / 2,
                                (viewH - 320) / 2);
                    g.drawImage(this.image, 0, 0, 0);
                }
                break;

            case STATE_SELECT:
                g.setColor(0x000000);
                // The fill happens before the translate, so it covers the untranslated top-left
                // 240x320 area.
                g.fillRect(0, 0, 240, 320);
                g.translate((viewW - 240) / 2, (viewH - 320) / 2);
                paintBoard(g);
                this.owner.drawBanner(g, 0, 292, 70, 0, 10,
                                MainCanvas.encodedTitles[this.highlightedLanguage]);
                this.owner.drawBanner(g, 240, 292, 70, 2, 10,
                                MainCanvas.encodedPrompts[this.highlightedLanguage]);
                paintMenu(g);
                break;

            default:
                break;
        }
    }

    /** Paints the language selection popup box with a scrollable list. */
    private void paintMenu(final Graphics g) {
        // Popup background.
        this.owner.backImage.drawFrame(g, 0, 363, 0, 0, 240, 53);

        // Title.
        this.owner.drawBanner(g, 120, 16, 210, 1,
                              6, MainCanvas.encodedMessages[this.highlightedLanguage]);

        // Language list.
        int y = 100;
        FontRenderer.setFontVariant(0);
        FontRenderer.selectFont(1);
        // Rows are 20 px apart, starting at y = 100.
        for (int i = 0; i < this.owner.languageIds.length; ++i, y += 20) {
            FontRenderer.setFontVariant(i == this.highlightedLanguage ? 1 : 0);
            FontRenderer.drawWord(g, MainCanvas.encodedLabels[this.owner.languageIds[i]], 120, y,
                            1);
            if (i == this.highlightedLanguage) {
                // The marker sits at x = 75 and is vertically centred on the row: y -
                // glyphHeight/2 - 2.
                this.owner.menuImage.drawFrame(g, 178, 129, 75,
                                y - (FontRenderer.glyphHeight >> 1) - 2, 7, 14);
            }
        }
    }

    /** Paints the tile board background behind the language menu. */
    private void paintBoard(final Graphics g) {
        final SpriteSheet img = this.owner.tileImage;
        final int cols = Tables.tileCodes[0].length;
        final int rows = Tables.tileTypes.length;

        // This bottom-aligns the board in the 320 px height; with 10 rows it starts at 320 - 140 =
        // 180.
        int destY = 320 - rows * 14;
        for (int row = 0; row < rows; ++row) {
            int destX = 0;
            final byte[] tiles = Tables.tileCodes[Tables.tileTypes[row]];
            for (int col = 0; col < cols; ++col) {
                final byte tile = tiles[col];
                // The low nibble is the source column and the high nibble the source row on a 14
                // px grid. For example, 0x23 reads from (42, 28).
                img.drawFrame(g, (tile & 0xF) * 14,
                            ((tile >> 4) & 0xF) * 14, destX, destY,
                            14, 14);
                destX += 14;
            }
            destY += 14;
        }
    }

    /** Transitions to the next requested screen. */
    private void switchScreen() {
        this.owner.requestState(3);
    }

    /** Releases the splash image. */
    public final void releaseImage() {
        this.image = null;
    }

    /**
     * Handles a key event while the language menu is shown.
     *
     * @param key the Java ME key code
     */
    public final void onKeyReleased(final int key) {
        switch (this.state) {
            case STATE_SELECT:
                // count must be greater than zero for the modulo below.
                final int count = this.owner.languageIds.length;
                switch (key) {
                    // Raw key codes are checked before the game-action mapping, so one key can
                    // trigger both switches.
                    case -7:
                        this.owner.requestState(2);
                        break;
                    case -6:
                        confirmLanguage();
                        break;
                    default:
                        break;
                }
                switch (this.owner.getGameAction(key)) {
                    case Canvas.UP:
                        // Adding count before subtracting keeps the value non-negative. With 3
                        // languages, UP from 0 gives (0+3-1)%3 = 2.
                        this.highlightedLanguage = (this.highlightedLanguage + count - 1) % count;
                        break;
                    case Canvas.DOWN:
                        this.highlightedLanguage = (this.highlightedLanguage + 1) % count;
                        break;
                    case Canvas.FIRE:
                        confirmLanguage();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies the highlighted language and marks it as confirmed.
     *
     * <p>Loads the language, remembers its index and stores its id in the
     * save data.
     */
    private void confirmLanguage() {
        // highlightedLanguage is a list position; languageIds maps it to the id that is loaded and
        // stored.
        FontRenderer.loadLanguage(this.owner.languageIds[this.highlightedLanguage]);
        this.owner.languageIndex = this.highlightedLanguage;
        this.owner.saveData.setLanguage((byte) this.owner.languageIds[this.highlightedLanguage]);
        // STATE_SELECT reads this flag on the next update().
        this.languageConfirmed = true;
    }

    /**
     * Loads the splash image at the specified index.
     *
     * @param imageIndex the image index (0 = logo, 1 = title)
     */
    private void loadImage(final int imageIndex) {
        try {
            this.image = Image.createImage(IMAGE_PATHS[imageIndex]);
        } catch (final Exception ignored) {
        }
    }
}
