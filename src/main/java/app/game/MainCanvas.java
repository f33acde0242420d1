package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Owns the screens, runs the loop on its own thread and switches screens on request.
 */
public final class MainCanvas extends Canvas implements Runnable, Tables {

    /** About 15 ticks a second. */
    private static final int TICK_MS = 66;

    /**
     * The language picker's texts, needed before any language file is loaded, as glyph-index
     * bytes. The soft-key labels (left, right) and the title are listed in the order of
     * Default-Languages, the language names by language id.
     */
    public static byte[][] encodedTitles = {
        {62, 107, 101, 48, 79, 109}, {92, 106, 40, 109, 33}
    };
    public static byte[][] encodedPrompts = {
        {92, 65, 102, 61}, {56, 92, 101, 102, 92}
    };
    public static byte[][] encodedMessages = {
        {82, 51, 61, 51, 98, 81, 0, 33, 40, 52, 107, 37, 70, 35, 66},
        {92, 108, 81, 86, 82, 0, 105, 88, 49, 0, 78, 44, 36, 49, 95, 59}
    };
    public static byte[][] encodedLabels = {
        {65, 87, 70, 85, 96, 81, 105}, {76, 100, 106, 84, 106, 61}
    };

    public SoundManager soundManager;
    public SaveData saveData;
    public int[] languageIds;
    public int languageIndex;
    public SpriteSheet tileImage;
    public SpriteSheet menuImage;
    public SpriteSheet spriteImage;
    public SpriteSheet backImage;
    public SpriteSheet edgeImage;

    private GameMidlet midlet;
    SplashScreen splash;
    MenuScreen menu;
    GameScreen game;
    volatile Screen current;
    /** The screens repaint only what changed, so their picture persists here between ticks. */
    private Image buffer;
    /** Set from the key thread or a screen's update, applied at the start of the next tick; -1 is none. */
    private int pendingState = -1;
    private volatile boolean running;

    public MainCanvas(GameMidlet midlet, String version, String languages, String moreGames) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.soundManager = midlet.soundManager;
        this.saveData = midlet.saveData;

        // Default-Languages is a comma-separated list of ids, such as "0,1".
        int count = 1;
        for (int i = languages.indexOf(','); i >= 0; i = languages.indexOf(',', i + 1)) {
            ++count;
        }
        this.languageIds = new int[count];
        int start = 0;
        for (int i = 0; i < count; ++i) {
            int end = languages.indexOf(',', start);
            if (end < 0) {
                end = languages.length();
            }
            this.languageIds[i] = Integer.parseInt(languages.substring(start, end).trim());
            start = end + 1;
        }

        // The stored language id is looked up in the list; -1 when none is stored or listed.
        this.languageIndex = -1;
        for (int i = 0; i < count; ++i) {
            if (this.languageIds[i] == this.saveData.getLanguage()) {
                this.languageIndex = i;
            }
        }

        this.splash = new SplashScreen(this);
        this.menu = new MenuScreen(this, moreGames);
        this.current = this.splash;
        this.running = true;
        new Thread(this).start();
    }

    public final void run() {
        while (this.running) {
            long started = System.currentTimeMillis();
            this.tick();
            long wait = started + TICK_MS - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException exception) {
                }
            }
        }
    }

    /** One tick: a pending state change, then the current screen's update, paint and frame count. */
    final void tick() {
        // After a quit the display is no longer the game's to paint.
        if (!this.applyState()) {
            return;
        }
        Screen screen = this.current;
        screen.update();
        int width = this.getWidth();
        int height = this.getHeight();
        if (this.buffer == null || this.buffer.getWidth() != width || this.buffer.getHeight() != height) {
            this.buffer = Image.createImage(width, height);
        }
        screen.render(this.buffer.getGraphics(), width, height);
        this.repaint();
        this.serviceRepaints();
        // The screens' own methods lock them, and setState writes frame from the key thread.
        synchronized (screen) {
            ++screen.frame;
        }
    }

    public final void stopLoop() {
        this.running = false;
    }

    public final synchronized void requestState(int state) {
        this.pendingState = state;
    }

    /** Returns false when the state change quit the game. */
    private boolean applyState() {
        int state;
        synchronized (this) {
            state = this.pendingState;
            this.pendingState = -1;
        }
        switch (state) {
            case 2:
                // exit() saves first.
                this.midlet.exit();
                return false;
            case 3:
                this.splash.releaseImage();
                this.menu.resetState();
                this.current = this.menu;
                break;
            case 4:
                switch (this.menu.optionIds[this.menu.cursor]) {
                    case 0:
                        this.game.startLevel(1, false);
                        this.current = this.game;
                        break;
                    case 1:
                        this.game.startLevel(1, true);
                        this.current = this.game;
                        break;
                    case 2:
                        this.soundManager.toggleSound(false);
                        // Turned back on, the menu music starts again; play does nothing while
                        // music is off.
                        this.soundManager.play(0, true);
                        break;
                    case 4:
                        this.midlet.exit();
                        return false;
                    default:
                        break;
                }
                break;
            case 6:
                this.menu.resetState();
                this.current = this.menu;
                break;
            case 7:
                // The menu draws its exit page itself and stays current.
            default:
                break;
        }
        return true;
    }

    /** The game has one image set; SplashScreen asks for it, set 0, after the logo. */
    public final void loadImages(int set) {
        try {
            this.tileImage = new SpriteSheet("/tiles.png");
            this.menuImage = new SpriteSheet("/menu.png");
            this.spriteImage = new SpriteSheet("/sprites.png");
            this.backImage = new SpriteSheet("/back.png");
            this.edgeImage = new SpriteSheet("/edges.png");
        } catch (Exception exception) {
            // A sheet that fails to load stays null.
        }
        // GameScreen takes the sheets in its constructor.
        this.game = new GameScreen(this);
    }

    /**
     * Draws banner style from Tables' 16-entry piece tables, read as: in menuImage, the piece at
     * spriteXs, spriteYs, widths wide and heights high, is the banner's left end; its columns in
     * reverse make the right end, and its last column repeats between them. textVariants holds the
     * text's font variant and textBaselines its baseline below y, the banner's top. rowSpans and
     * flagsC are not read.
     */
    public final void drawBanner(Graphics graphics, int x, int y, int width, int anchor, int style, byte[] text) {
        SpriteSheet sheet = this.menuImage;
        int sourceX = spriteXs[style];
        int sourceY = spriteYs[style];
        int end = widths[style];
        int height = heights[style];
        // Anchor 0, 1 or 2 puts x at the left edge, the centre or the right edge, as in drawWord.
        int left = x - width * anchor / 2;
        sheet.drawFrame(graphics, sourceX, sourceY, left, y, end, height);
        for (int i = end; i < width - end; ++i) {
            sheet.drawFrame(graphics, sourceX + end - 1, sourceY, left + i, y, 1, height);
        }
        for (int i = 0; i < end; ++i) {
            sheet.drawFrame(graphics, sourceX + i, sourceY, left + width - 1 - i, y, 1, height);
        }
        FontRenderer.setFontVariant(textVariants[style]);
        // Text anchored to an edge keeps clear of that end piece.
        FontRenderer.drawWord(graphics, text, x + end * (1 - anchor), y + textBaselines[style], anchor);
    }

    protected final void paint(Graphics graphics) {
        if (this.buffer != null) {
            graphics.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    // The screens' hooks are named apart from the Canvas events they receive.

    protected final void keyPressed(int keyCode) {
        this.current.onKeyReleased(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        this.current.onKeyRepeated(keyCode);
    }

    protected final void keyRepeated(int keyCode) {
        this.current.onKeyPressed(keyCode);
    }

    protected final void showNotify() {
        this.current.onShow();
    }
}
