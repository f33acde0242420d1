/*
 * Runs a two-mode menu: mode 0 lists four option banners with one highlighted, and mode 1 shows a
 * wrapped text page with soft-key labels. Key handlers only record a pending input or switch mode,
 * and the synchronized update applies that input once and clears it. render centres a 240 by 320
 * layout and draws from selected, scrollBase and optionIds.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen {

    public int selected;
    private int mode;
    private byte[][] labels;
    public int[] optionIds;
    private int pendingInput;

    /**
     * Only the first resetState can start looping track 0, and only at non-zero volume; the flag
     * clears either way.
     */
    private boolean firstRun = true;

    /**
     * Banner style per visible row; the selected row adds 3.
     */
    private static final int[] colors = {0, 1, 1, 2};

    public int visibleCount;
    private int topIndex;
    private int scrollOffset;
    private int scrollBase;

    /**
     * Absolute option index, scrollBase plus topIndex, refreshed by each cursor move.
     */
    public int cursor;

    public MenuScreen(MainCanvas owner, String moreGames) {
        this.owner = owner;
        this.mode = 0;
        FontRenderer.selectFont(1);
        this.initOptions();
    }

    public final void resetState() {
        // Wraps text entry 92 to 160 pixels for the mode 1 page; the rest rewinds cursor,
        // scrolling and any pending input.
        this.labels = FontRenderer.splitLines(FontRenderer.languageData[92], 160, 1);
        this.selected = 0;
        this.frame = 0;
        if (this.firstRun && this.owner.soundManager.getVolume() != 0) {
            this.owner.soundManager.play(0, true);
        }

        this.firstRun = false;
        this.topIndex = 0;
        this.cursor = 0;
        this.scrollOffset = 0;
        this.scrollBase = 0;
        this.pendingInput = 0;
    }

    public synchronized final void update() {
        switch (this.mode) {
            case 0:
                // Pending input applies only in mode 0: 1 and 2 move the cursor, 3 opens the game;
                // clearing it afterwards makes each key act at most once.
                switch (this.pendingInput) {
                    case 1:
                        this.moveCursor(-1);
                        break;
                    case 2:
                        this.moveCursor(1);
                        break;
                    case 3:
                        this.openGame();
                    default:
                        break;
                }

                this.pendingInput = 0;
            default:
                break;
        }

    }

    /**
     * Keeps topIndex within 0 to visibleCount - 1 and selected within 0 to 3. Example: selected 3
     * with step 1 gives 4, clamped to 3; selected 0 with step -1 clamps to 0. Scrolling down grows
     * scrollOffset by one while it stays at most visibleCount - 4.
     */
    private synchronized void moveCursor(int step) {
        this.topIndex = this.topIndex + step >= this.visibleCount ? visibleCount - 1 : this.topIndex + step;
        if (step > 0) {
            this.selected = this.selected + step >= 4 ? 3 : this.selected + step;
        } else {
            this.selected = this.selected + step <= 0 ? 0 : this.selected + step;
        }

        if (step < 0 && this.topIndex == -1) {
            this.topIndex = 0;
            this.scrollOffset = 0;
        } else if (step > 0 && this.topIndex == 4) {
            this.topIndex = 3;
            this.scrollOffset = this.scrollOffset + 1 <= this.visibleCount - 4 ? this.scrollOffset + 1 : this.scrollOffset;
        }

        this.scrollBase = this.scrollOffset;
        this.cursor = this.scrollBase + this.topIndex;
    }

    public synchronized final void render(Graphics graphics, int width, int height) {
        // Centres the 240 by 320 layout; on a smaller screen the offset is negative.
        graphics.translate((width - 240) / 2, (height - 320) / 2);
        this.owner.backImage.drawFrame(graphics, 0, 0, 0, 0, 240, 320);
        switch (this.mode) {
            case 0:
                int optionIndex;
                for (optionIndex = 0; optionIndex < 4; ++optionIndex) {
                    int optionId = this.scrollBase + optionIndex;
                    // Rows sit 33 pixels apart from y 138; optionIds needs an entry at scrollBase
                    // + 3.
                    this.owner.drawBanner(graphics, 120, 138 + optionIndex * 33, 126, 1, colors[optionIndex] + (this.selected == optionIndex ? 3 : 0), FontRenderer.languageData[this.optionIds[optionId]]);
                }

                this.owner.drawBanner(graphics, 215, 272, 50, 1, 14, FontRenderer.languageData[5]);
                this.owner.drawBanner(graphics, 25, 272, 50, 1, 15, FontRenderer.languageData[93]);
                // The scroll marker appears only when the list length differs from four; its frame
                // depends on whether scrollOffset is at the top.
                if (this.optionIds.length != 4) {
                    if (this.scrollOffset == 0) {
                        this.owner.menuImage.drawFrame(graphics, 172, 136, 113, 263, 13, 7);
                    } else {
                        this.owner.menuImage.drawFrame(graphics, 172, 129, 113, 130, 13, 7);
                    }
                }
                break;
            case 1:
                FontRenderer.selectFont(1);
                FontRenderer.setFontVariant(0);
                FontRenderer.drawLines(graphics, this.labels, 120, 153, 1, 0);
                this.owner.backImage.drawFrame(graphics, 32, 284, 16, 284, 15, 35);
                this.owner.backImage.drawFrame(graphics, 32, 284, 208, 284, 15, 35);
                FontRenderer.drawWord(graphics, FontRenderer.languageData[15], 22, 300, 1);
                FontRenderer.drawWord(graphics, FontRenderer.languageData[16], 218, 300, 1);
            default:
                break;
        }
    }

    /**
     * A press runs the release handling, so both the press and the release of one key act.
     */
    public final void onKeyPressed(int keyCode) {
        this.onKeyReleased(keyCode);
    }

    /**
     * In mode 0, -7 requests state 7 and shows the text page, while -6 or FIRE queues opening the
     * game. In mode 1, -7 returns to the list and -6 requests state 2. An exception skips the rest
     * of the handling.
     */
    public final void onKeyReleased(int keyCode) {
        try {
            switch (this.mode) {
                case 0:
                    switch (keyCode) {
                        case -7:
                            this.owner.requestState(7);
                            this.mode = 1;
                            break;
                        case -6:
                            this.pendingInput = 3;
                        default:
                            break;
                    }

                    // The game actions run after the raw soft-key codes -6 and -7, so they can
                    // overwrite pendingInput.
                    switch (this.owner.getGameAction(keyCode)) {
                        case Canvas.UP:
                            this.pendingInput = 1;
                            break;
                        case Canvas.DOWN:
                            this.pendingInput = 2;
                            break;
                        case Canvas.FIRE:
                            this.pendingInput = 3;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (keyCode) {
                        case -7:
                            this.mode = 0;
                            break;
                        case -6:
                            this.owner.requestState(2);
                        default:
                    }
            }
        } catch (Exception exception) {
        }

    }

    private void openGame() {
        this.owner.requestState(4);
    }

    /**
     * The ids index FontRenderer.languageData for banner texts; visibleCount equals their count.
     */
    private void initOptions() {
        this.optionIds = new int[]{0, 1, 2, 4};
        this.visibleCount = 4;
    }
}
