/*
 * Runs one level of play: it loads level data, steps every sprite group through a sub-stepped
 * collision loop, draws only dirty regions, and drives a small state machine. States run from
 * intro (1) to play (2), level clear (3), game over (4) and pause menu (5). update and render are
 * synchronized on the screen and share the dirty grid, the score and lives flags, and the state.
 * Level-clear and game-over settle after 75 frames, then advance to the next level or exit to the
 * menu. Progress goes to SaveData on level clear, game over and each level load, so a later
 * startLevel with resume can continue.
 */
package app.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen
    extends Screen
    {
    int state;
    Paddle paddle;
    ScoreLayer balls;
    PieceLayer bats;
    EffectLayer capsules;
    BrickGroup runners;
    ShotGroup shots;
    BurstLayer bursts;
    EnemyLayer fireballs;
    SpawnLayer bombs;
    BarLayer bars;
    public Board board;
    SlidingBar slidingBar;
    public SoundManager soundOwner;
    public SaveData saveData;
    private boolean loseFlag;
    private boolean winFlag;
    private boolean newHighScore;
    private int pendingLevel;
    public SpriteSheet imgTiles;
    public SpriteSheet imgMenu;
    public SpriteSheet imgSprites;
    public SpriteSheet imgHud;
    public SpriteSheet imgEdge;
    private StringBuffer keyBuffer = new StringBuffer();
    private int menuCount;
    private int menuIndex;
    private int savedFrame;
    private int savedState;
    /**
     * Preallocated collision records that every physics sub-step refills from index 0, so no new
     * objects are made per frame.
     */
    CollisionResolver[] actors = new CollisionResolver[20];
    int actorCount;
    /**
     * Displacements touched in the current sub-step, each listed once thanks to tryBegin, then
     * applied together after all hits are processed.
     */
    Displacement[] deferred = new Displacement[10];
    int deferredCount;
    /**
     * One flag per 14-pixel cell of a 16 by 16 grid covering the 224-pixel board; markDirty sets
     * the flags and every layer receives the grid when it draws.
     */
    boolean[][] dirty = new boolean[16][16];
    private int score;
    private int lives;
    private int levelPack;
    private int levelNumber;
    private int levelLast;
    private boolean topDirty;
    private boolean scoreDirty;
    private boolean livesDirty;

    public GameScreen(MainCanvas canvas) {
        this.owner = canvas;
        this.soundOwner = canvas.soundManager;
        this.saveData = canvas.saveData;
        this.imgTiles = canvas.tileImage;
        this.imgMenu = canvas.menuImage;
        this.imgSprites = canvas.spriteImage;
        this.imgHud = canvas.backImage;
        this.imgEdge = canvas.edgeImage;

        // Filled once here so runPhysics can reuse the records without null checks.
        for(int i = 0; i < this.actors.length; ++i) {
            this.actors[i] = new CollisionResolver();
        }

        this.board = new Board(this);
        this.slidingBar = new SlidingBar(this);
        this.balls = new ScoreLayer(this, 5);
        this.bats = new PieceLayer(this, 10);
        this.capsules = new EffectLayer(this, 16);
        this.runners = new BrickGroup(this, 24);
        this.shots = new ShotGroup(this, 8);
        this.bursts = new BurstLayer(this, 24);
        this.fireballs = new EnemyLayer(this, 10);
        this.bombs = new SpawnLayer(this, 10);
        this.bars = new BarLayer(this, 2);
        this.paddle = new Paddle(this);
        // The pause menu gains a fourth row, a separate music toggle, only when the sound manager
        // reports non-looping tracks.
        this.menuCount = canvas.soundManager.getHasNonLoopTracks() ? 4 : 3;
    }

    /**
     * Empties every sprite pool and resets the paddle, then forces a full redraw and re-enters the
     * intro state. pendingLevel is set to the current level so saveProgress stores this level if
     * it is cleared without a later change. winFlag is cleared here, which stops update from
     * advancing again right after loadLevel.
     */
    private void resetGame() {
        this.slidingBar.reset();
        this.balls.recycleAll();
        this.bats.recycleAll();
        this.capsules.recycleAll();
        this.runners.recycleAll();
        this.shots.recycleAll();
        this.bursts.recycleAll();
        this.fireballs.recycleAll();
        this.bombs.recycleAll();
        this.bars.recycleAll();
        this.paddle.resetPaddle(true);
        this.soundOwner.setEffectsEnabled(true);
        this.refreshAll();
        this.winFlag = false;
        this.loseFlag = false;
        this.newHighScore = false;
        this.pendingLevel = this.levelNumber;
        this.setState(1);
    }

    private void refreshAll() {
        this.topDirty = this.scoreDirty = this.livesDirty = true;
        markAllDirty(this.dirty);
    }

    /**
     * Runs the entry actions for the new state, then resets frame to 0. Entering level clear (3)
     * saves lives, score and the resume point, and adds the score to the table only on the last
     * level. Entering game over (4) records whether the score beats table entry 4 before adding
     * it. For pause (5), pushState must run before state is assigned, so savedState holds the
     * state being left.
     */
    private synchronized void setState(int state) {
        switch (state) {
            case 1:
                this.soundOwner.requestTrack(1, false);
                break;
            case 3:
                this.pendingLevel = this.levelNumber + 1;
                this.capsules.setVisible(false);
                this.soundOwner.setEffectsEnabled(false);
                this.soundOwner.requestTrack(2, false);
                this.saveData.setSavedLives(this.levelPack - 1, this.lives);
                this.saveData.setSavedScore(this.levelPack - 1, this.score);
                this.saveProgress();
                if (this.isLastLevel()) {
                    this.saveData.addScore(this.levelPack - 1, this.score);
                }

                this.saveData.save();
                break;
            case 4:
                this.paddle.stopPaddle();
                this.newHighScore = this.score > this.saveData.getScore(this.levelPack - 1, 4);
                this.saveData.addScore(this.levelPack - 1, this.score);
                this.saveData.save();
                this.soundOwner.setEffectsEnabled(false);
                this.soundOwner.requestTrack(3, false);
                break;
            case 5:
                this.pushState();
        }

        this.frame = 0;
        this.state = state;
    }

    /**
     * The whole simulation is frozen while paused (state 5), but the flag checks below still run.
     */
    public final synchronized void update() {
        if (this.state != 5) {
            this.paddle.updateWidth();
            this.capsules.tick();
            this.runners.updateRunners();
            this.runPhysics();
            this.slidingBar.step();
            this.board.update();
            this.balls.removeFinished();
            this.bats.updateAll();
            this.capsules.expireOld();
            this.runners.removeDead();
            this.shots.updateShots();
            this.bursts.cullOffscreen();
            this.fireballs.update();
            this.bombs.update();
            this.bars.update();
            this.paddle.updateLogic();
        }

        // winFlag comes from the key sequence in onKeyReleased and loseFlag from the quit menu
        // item or the game-over key; either one bypasses the timed transitions in checkTransition.
        if (this.winFlag) {
            this.advance();
        } else if (this.loseFlag) {
            this.exitToMenu();
        } else {
            this.checkTransition();
        }

    }

    private void checkTransition() {
        switch (this.state) {
            // Without a break, a play state whose board is not cleared falls into the intro case,
            // so a lives check runs in both states. A game over also resets the saved resume rank
            // to -1.
            case 2:
                if (this.board.isCleared()) {
                    this.setState(3);
                    break;
                }
            case 1:
                if (this.lives <= 0) {
                    this.saveData.setRank(this.levelPack - 1, -1);
                    this.setState(4);
                }
                break;
            case 3:
                // Level clear and game over each show their overlay for 75 frames, counted from
                // the reset to 0 in setState.
                if (this.frame == 75) {
                    this.advance();
                }
                break;
            case 4:
                if (this.frame == 75) {
                    this.exitToMenu();
                }
        }

    }

    /**
     * Centres a 240 by 320 layout on the canvas; for example, a 240 by 320 canvas gets no shift.
     * The second translate moves the origin to the board's top-left corner at (8, 53), which is
     * the space the dirty grid uses. Layers are drawn back to front, so balls and the state
     * overlay end up on top.
     */
    public final synchronized void render(Graphics var1, int var2, int var3) {
        var1.translate((var2 - 240) / 2, (var3 - 320) / 2);
        this.paintTop(var1);
        this.paintScore(var1);
        this.paintLives(var1);
        var1.translate(8, 53);
        this.board.render(var1, this.dirty);
        this.slidingBar.draw(var1, this.dirty);
        this.runners.drawRunners(var1, this.dirty);
        this.bars.render(var1, this.dirty);
        this.bats.paint(var1, this.dirty);
        this.shots.drawShots(var1, this.dirty);
        this.bursts.paint(var1, this.dirty);
        this.fireballs.paint(var1, this.dirty);
        this.bombs.render(var1, this.dirty);
        this.capsules.render(var1, this.dirty);
        this.paddle.drawPaddle(var1, this.dirty);
        this.balls.render(var1, this.dirty);
        this.paintState(var1);
    }

    private void paintState(Graphics var1) {
        switch (this.state) {
            case 1:
                this.paintOverlay(var1, this.dirty, 1);
                break;
            case 3:
                this.paintOverlay(var1, this.dirty, this.isLastLevel() ? 3 : 2);
                break;
            case 4:
                this.paintOverlay(var1, this.dirty, this.newHighScore ? 4 : 5);
                this.paintFlash(var1);
                break;
            case 5:
                this.paintMenu(var1, this.dirty);
        }

    }

    /**
     * Stores frame and state so popState can resume the exact moment in the level, puts the cursor
     * on the first row, and stops the paddle.
     */
    private void pushState() {
        this.savedFrame = this.frame;
        this.savedState = this.state;
        this.menuIndex = 0;
        this.paddle.stopPaddle();
    }

    private void popState() {
        this.frame = this.savedFrame;
        this.state = this.savedState;
    }

    /**
     * Menu labels come from consecutive languageData entries. With 3 rows they start at index 84;
     * with 4 rows they start at 83, so the extra first row takes index 83 and the shared rows keep
     * 84 to 86. The value column shows entry 87 or 88 depending on the sound or music setting. The
     * cursor frame moves down 17 pixels for each row of menuIndex.
     */
    private void paintMenu(Graphics var1, boolean[][] var2) {
        int var3 = this.menuCount == 3 ? 84 : 83;
        var1.setColor(0);
        var1.fillRect(10, 84, 200, 100);
        var1.setColor(13125704);
        var1.drawRect(10, 84, 199, 99);
        FontRenderer.selectFont(1);
        FontRenderer.setFontVariant(0);
        FontRenderer.drawWord(var1, FontRenderer.languageData[79], 112, 100, 1);

        for(int var4 = 0; var4 < this.menuCount; ++var4) {
            FontRenderer.setFontVariant(this.menuIndex == var4 ? 1 : 0);
            FontRenderer.drawWord(var1, FontRenderer.languageData[var4 + var3], 36, 122 + 17 * var4, 0);
        }

        if (this.menuCount == 3) {
            FontRenderer.setFontVariant(this.menuIndex == 0 ? 1 : 0);
            int var6 = 87 + (this.owner.saveData.isSound() ? 0 : 1);
            FontRenderer.drawWord(var1, FontRenderer.languageData[var6], 121, 122, 0);
            this.imgMenu.drawFrame(var1, 178, 129, 20, 111 + this.menuIndex * 17, 7, 14);
            markDirty(var2, 10, 84, 200, 100);
        } else if (this.menuCount != 3) {
            FontRenderer.setFontVariant(this.menuIndex == 0 ? 1 : 0);
            int var5 = 87 + (this.owner.saveData.isMusic() ? 0 : 1);
            FontRenderer.drawWord(var1, FontRenderer.languageData[var5], 121, 122, 0);
            FontRenderer.setFontVariant(this.menuIndex == 1 ? 1 : 0);
            int var7 = 87 + (this.owner.saveData.isSound() ? 0 : 1);
            FontRenderer.drawWord(var1, FontRenderer.languageData[var7], 121, 139, 0);
            this.imgMenu.drawFrame(var1, 178, 129, 20, 111 + this.menuIndex * 17, 7, 14);
            markDirty(var2, 10, 84, 200, 100);
        }

        this.imgMenu.drawFrame(var1, 178, 129, 20, 111 + this.menuIndex * 17, 7, 14);
        markDirty(var2, 10, 84, 200, 100);
    }

    /**
     * Advances all groups through one frame in sub-steps. Each pass moves everything by the
     * remaining slice var2, gathers every overlap into actors, and finds the smallest depth among
     * them. It rewinds every group by that amount, then resolves only the hits at that smallest
     * depth. The pass ends when no hits remain, when the smallest depth is 0 or less, or when the
     * remaining slice drops to 4095 or below.
     */
    private void runPhysics() {
        int var1 = 65536;
        int var2 = 65536;

        while (var2 > 4095) {
            this.paddle.move(var2);
            this.balls.move(var2);
            this.bats.move(var2);
            this.capsules.move(var2);
            this.runners.move(var2);
            this.shots.move(var2);
            this.bursts.move(var2);
            this.fireballs.move(var2);
            this.bombs.move(var2);
            this.bars.move(var2);
            // Each group writes its hits from the given index and returns the new count, so the
            // calls chain into one list.
            this.actorCount = 0;
            this.actorCount = this.balls.checkCollisions(this.actors, this.actorCount);
            this.actorCount = this.bats.checkHits(this.actors, this.actorCount);
            this.actorCount = this.capsules.checkCollisions(this.actors, this.actorCount);
            this.actorCount = this.runners.checkCollisions(this.actors, this.actorCount);
            this.actorCount = this.shots.checkCollisions(this.actors, this.actorCount);
            this.actorCount = this.bursts.checkHits(this.actors, this.actorCount);
            this.actorCount = this.fireballs.checkHits(this.actors, this.actorCount);
            this.actorCount = this.bombs.resolveCollisions(this.actors, this.actorCount);
            int var3 = Integer.MAX_VALUE;

            int var4;
            for(var4 = 0; var4 < this.actorCount; ++var4) {
                if (this.actors[var4].depth < var3) {
                    var3 = this.actors[var4].depth;
                }
            }

            // With no hits, the whole remaining slice was free of collisions, so the positions
            // from move stand.
            if (this.actorCount <= 0) {
                return;
            }

            this.paddle.interpolate(var3);
            this.balls.interpolate(var3);
            this.bats.interpolate(var3);
            this.capsules.interpolate(var3);
            this.runners.interpolate(var3);
            this.shots.interpolate(var3);
            this.bursts.interpolate(var3);
            this.fireballs.interpolate(var3);
            this.bombs.interpolate(var3);
            this.bars.interpolate(var3);
            this.deferredCount = 0;

            // Only the earliest hits are handled this pass; deeper ones are found again after the
            // rewind and the next move. A Displacement's push is summed across all its hits,
            // keeping only the most negative and the most positive push on each axis, and is added
            // to its velocity once in apply.
            for(var4 = 0; var4 < this.actorCount; ++var4) {
                CollisionResolver var5;
                if ((var5 = this.actors[var4]).depth == var3) {
                    Actor var6;
                    if ((var6 = var5.subject) instanceof Displacement) {
                        if (var5.resolve()) {
                            Displacement var8;
                            if ((var8 = (Displacement)var6).tryBegin()) {
                                this.deferred[this.deferredCount++] = var8;
                            }

                            var8.accumulate(var5.impulseX, var5.impulseY, var5.active);
                        }
                    }

                    var6.onHit(var5);
                    // Hit types 0 and 4 notify both parties, type 2 tells the board, and all other
                    // types notify only the subject.
                    switch (var5.hitType) {
                        case 0:
                        case 4:
                            var5.other.onHit(var5);
                        default:
                            break;
                        case 2:
                            this.board.onHit(var5);
                    }
                }
            }

            for(var4 = 0; var4 < this.deferredCount; ++var4) {
                this.deferred[var4].apply();
            }

            // Stops the pass when the smallest depth is 0 or less, since the remaining slice would
            // not shrink and the loop could not end.
            if (var3 <= 0) {
                return;
            }

            // Continue with the remaining fraction of the step
            var1 = var2 = FixedMath.mulFixed(var1, 65536 - var3);
        }

    }

    /**
     * Forces every cell of the board to redraw on the next render.
     */
    private static void markAllDirty(boolean[][] var0) {
        for(int var1 = 0; var1 < 16; ++var1) {
            for(int var2 = 0; var2 < 16; ++var2) {
                var0[var1][var2] = true;
            }
        }

    }

    /**
     * Marks each 14-pixel cell touched by the rectangle (x, y, width, height) and clips it to the
     * 224-pixel board; a rectangle wholly outside marks nothing. For example (10, 84, 200, 100)
     * has right edge 210 and bottom 184, so it marks columns 10/14=0 to 209/14=14 and rows 84/14=6
     * to 183/14=13.
     */
    static void markDirty(boolean[][] var0, int var1, int var2, int var3, int var4) {
        int var5 = var1 + var3;
        int var6 = var2 + var4;
        if (var1 < 224 && var5 > 0 && var2 < 224 && var6 > 0) {
            int var7 = var1 < 0 ? 0 : var1 / 14;
            int var8 = var5 >= 224 ? 15 : (var5 - 1) / 14;
            int var9 = var2 < 0 ? 0 : var2 / 14;
            int var10 = var6 >= 224 ? 15 : (var6 - 1) / 14;

            for(int var11 = var9; var11 <= var10; ++var11) {
                for(int var12 = var7; var12 <= var8; ++var12) {
                    var0[var11][var12] = true;
                }
            }

        }
    }

    /**
     * On resume, the level comes from the stored rank plus 2, matching saveProgress, which stores
     * pendingLevel minus 2. For example, clearing level 3 sets pendingLevel to 4 and rank to 2, so
     * resume starts at level 4. A rank of -1 resumes at level 1. A new game starts with 0 score
     * and 5 lives and writes them out at once.
     */
    public final void startLevel(int pack, boolean resume) {
        int level = 1;
        if (resume) {
            level = this.saveData.getRank(pack - 1) + 2;
            this.score = this.saveData.getSavedScore(pack - 1);
            this.lives = this.saveData.getSavedLives(pack - 1);
        } else {
            this.score = 0;
            this.lives = 5;
            this.saveData.setRank(pack - 1, -1);
            this.saveData.setSavedLives(pack - 1, this.lives);
            this.saveData.setSavedScore(pack - 1, this.score);
        }

        this.loadLevel(pack, level);
    }

    private void exitToMenu() {
        this.soundOwner.stopTrack(false);
        this.owner.requestState(6);
    }

    /**
     * On the last level this leaves for the menu; otherwise loadLevel resets the game and the
     * level number goes up by one.
     */
    private void advance() {
        if (this.isLastLevel()) {
            this.exitToMenu();
        } else {
            this.loadLevel(this.levelPack, this.levelNumber + 1);
        }
    }

    /**
     * On the last level the pack is marked complete and the rank goes back to -1, so a later
     * resume restarts at level 1. For other levels, rank and stars are stored only when
     * pendingLevel is above 1.
     */
    private void saveProgress() {
        if (this.isLastLevel()) {
            this.saveData.markCompleted(this.levelPack - 1);
            this.saveData.setRank(this.levelPack - 1, -1);
            this.saveData.setStars(this.levelPack - 1, this.levelNumber);
        } else if (this.pendingLevel > 1) {
            this.saveData.setRank(this.levelPack - 1, this.pendingLevel - 2);
            this.saveData.setStars(this.levelPack - 1, this.pendingLevel);
        }

    }

    private boolean isLastLevel() {
        return this.levelNumber == this.levelLast;
    }

    /**
     * resetGame runs before any data is read, so a failed read still leaves a reset level in the
     * intro state. The level number changes even then, and levelLast keeps its previous value.
     */
    private void loadLevel(int pack, int level) {
        this.levelPack = pack;
        this.levelNumber = level;
        this.resetGame();

        try {
            // Pack file layout: a short with the last level number, then one record per level.
            // Each record holds a short count of board bytes, a short count of two-byte pairs, a
            // short count of four-byte groups, and three single bytes.
            DataInputStream var3 = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/pack_").append(pack).append(".dat").toString()));
            this.levelLast = var3.readShort();
            int var5 = level - 1;

            // Skips the level - 1 levels that come before the wanted one.
            for(int var6 = 0; var6 < var5; ++var6) {
                var3.skipBytes(var3.readShort());
                // The counts are entries, not bytes, so pairs are skipped at 2 bytes each and
                // quads at 4, plus the 3 trailing bytes.
                var3.skipBytes(var3.readShort() * 2);
                var3.skipBytes(var3.readShort() * 4);
                var3.skipBytes(3);
            }

            byte[] var19 = new byte[var3.readShort()];
            var3.readFully(var19);
            int var4;
            int[] var20 = new int[var4 = var3.readShort()];
            int[] var7 = new int[var4];

            int var8;
            for(var8 = 0; var8 < var4; ++var8) {
                // Pairs and quads are read with readByte, so each value is signed, from -128 to
                // 127.
                var20[var8] = var3.readByte();
                var7[var8] = var3.readByte();
            }

            var8 = var3.readShort();
            int[] var21 = new int[var8];
            int[] var9 = new int[var8];
            int[] var10 = new int[var8];
            int[] var11 = new int[var8];

            for(int var12 = 0; var12 < var8; ++var12) {
                var21[var12] = var3.readByte();
                var9[var12] = var3.readByte();
                var10[var12] = var3.readByte();
                var11[var12] = var3.readByte();
            }

            // The last three bytes of the record go to the sliding bar.
            byte var22 = var3.readByte();
            byte var13 = var3.readByte();
            byte var14 = var3.readByte();
            var3.close();
            this.runners.loadRunners(var19, var20, var7);
            this.bars.addBars(var21, var9, var10, var11);
            this.slidingBar.start(var22, var13, var14);
            // The same board bytes feed both the runners and the board.
            this.board.loadLevel(var19);
            System.gc();
        } catch (Exception var15) {
            // Level data could not be read
        }

        // Runs even if reading failed, so the saved score and lives always match the current
        // values after a load.
        this.saveData.setSavedScore(this.levelPack - 1, this.score);
        this.saveData.setSavedLives(this.levelPack - 1, this.lives);
    }

    /**
     * Does nothing when the sum equals the current score, for example when amount is 0. Points
     * scored during level clear (state 3) are saved at once, because that state's save in setState
     * has already run.
     */
    public final void addScore(int amount) {
        if (this.score != (amount = this.score + amount)) {
            this.score = amount;
            if (this.state == 3) {
                this.saveData.setSavedScore(this.levelPack - 1, this.score);
                this.saveData.save();
            }

            this.scoreDirty = true;
        }

    }

    /**
     * Redraws the lives display only on a real change; the display itself clamps to 0 to 5 icons.
     */
    public final void addLives(int amount) {
        if (this.lives != (amount = this.lives + amount)) {
            this.lives = amount;
            this.livesDirty = true;
        }

    }

    /**
     * Opens the pause menu when the screen is shown again, unless the game is over or the menu is
     * already open.
     */
    public final synchronized void onShow() {
        if (this.state != 4) {
            if (this.state != 5) {
                this.setState(5);
            }

        }
    }

    /**
     * Keys -6 and -8 are ignored. Key -7 quits from game over or opens the pause menu. Every other
     * key is added to a six-character buffer; when the buffer spells 1379*# the level is cleared
     * at once and update advances through winFlag. Any other six keys empty the buffer.
     */
    public final synchronized void onKeyReleased(int keyCode) {
        if (keyCode != -6 && keyCode != -8) {
            if (keyCode == -7) {
                if (this.state == 4) {
                    this.loseFlag = true;
                } else {
                    if (this.state != 5) {
                        this.setState(5);
                    }

                }
            } else {
                this.keyBuffer.append((char) keyCode);
                if (this.keyBuffer.length() == 6) {
                    if (this.keyBuffer.toString().equals("1379*#")) {
                        this.pendingLevel = this.levelNumber + 1;
                        this.winFlag = true;
                        this.setState(3);
                        return;
                    }

                    this.keyBuffer.delete(0, this.keyBuffer.length());
                }

                // This clear comes after the match check, so a sequence ending in '#' can still
                // match before it runs.
                if (keyCode == '#') {
                    this.keyBuffer.delete(0, this.keyBuffer.length());
                }

                switch (this.state) {
                    // Any key on the intro screen starts play, then falls through so that the same
                    // key also moves the paddle or fires.
                    case 1:
                        this.setState(2);
                    case 2:
                    case 3:
                        switch (this.owner.getGameAction(keyCode)) {
                            case Canvas.LEFT:
                                this.paddle.setMoveDir(-1);
                                return;
                            case Canvas.RIGHT:
                                this.paddle.setMoveDir(1);
                                return;
                            case Canvas.FIRE:
                                this.paddle.setFireHeld(true);
                            default:
                                return;
                        }
                    case 5:
                        switch (this.owner.getGameAction(keyCode)) {
                            case Canvas.UP:
                                // Adding menuCount minus 1 moves up and wraps from the first row
                                // to the last without a negative remainder.
                                this.menuIndex = (this.menuIndex + (this.menuCount - 1)) % this.menuCount;
                                return;
                            case Canvas.DOWN:
                                this.menuIndex = (this.menuIndex + 1) % this.menuCount;
                                return;
                            case Canvas.FIRE:
                                // With 3 rows there is no music row, so the index is moved up by
                                // one. Then 0 toggles with false, 1 toggles with true, 2 resumes,
                                // and 3 resumes and then quits through loseFlag.
                                switch (this.menuCount != 3 ? this.menuIndex : this.menuIndex + 1) {
                                    case 0:
                                        this.owner.soundManager.toggleSound(false);
                                        return;
                                    case 1:
                                        this.owner.soundManager.toggleSound(true);
                                        return;
                                    case 2:
                                        this.popState();
                                        return;
                                    case 3:
                                        this.popState();
                                        this.loseFlag = true;
                                    default:
                                        return;
                                }
                            default:
                        }
                }
            }
        }

    }

    /**
     * Only acts in play and level clear. Left and right stop paddle movement in that direction,
     * and fire sets the fire flag back to false.
     */
    public final void onKeyRepeated(int keyCode) {
        if (this.state == 2 || this.state == 3) {
            switch (this.owner.getGameAction(keyCode)) {
                case Canvas.LEFT:
                    this.paddle.stopMoving(-1);
                    break;
                case Canvas.RIGHT:
                    this.paddle.stopMoving(1);
                    break;
                case Canvas.FIRE:
                    this.paddle.setFireHeld(false);
            }
        }

    }

    /**
     * Redraws the whole HUD frame, board edges and level label only when topDirty is set. The
     * level label is drawn as digits, then digit frame 10, then the pack number. A one-digit level
     * shifts the group 10 pixels left; for example, level 7 draws 7 at the base x, frame 10 at
     * base+10 and the pack at base+20. The base x depends on the language index.
     */
    private void paintTop(Graphics var1) {
        if (this.topDirty) {
            this.topDirty = false;
            this.imgHud.drawFrame(var1, 0, 363, 0, 0, 240, 53);
            this.imgHud.drawFrame(var1, 0, 319, 0, 277, 240, 43);
            this.imgEdge.drawFrame(var1, 16, 0, 0, 1, 8, 276);
            this.imgEdge.drawFrame(var1, 24, 0, 232, 1, 8, 276);
            this.imgMenu.drawFrame(var1, 259, 48 + 15 * this.owner.saveData.getLanguage(), 12, 21, 53, 15);
            int var2 = this.levelNumber;
            int var4 = -10;
            int var5;
            // Level digits start at x 70 when getLanguage is 2 or 3, otherwise at 65.
            if ((var5 = this.saveData.getLanguage()) != 2 && var5 != 3) {
                var5 = 65;
            } else {
                var5 = 70;
            }

            if (this.levelNumber > 9) {
                int var6 = this.levelNumber / 10;
                var2 = this.levelNumber - var6 * 10;
                this.drawDigit(var1, var6, var5, 21);
                var4 = 0;
            }

            this.drawDigit(var1, var2, var5 + 10 + var4, 21);
            this.drawDigit(var1, 10, var5 + 20 + var4, 21);
            this.drawDigit(var1, this.levelPack, var5 + 30 + var4, 21);
            this.imgMenu.drawFrame(var1, 192, 128, 207, 292, 18, 15);
        }
    }

    /**
     * Clears the score box and draws the digits right to left from x 220, 10 pixels apart. For
     * example, 345 draws 5 at 220, 4 at 210 and 3 at 200.
     */
    private void paintScore(Graphics var1) {
        if (this.scoreDirty) {
            this.scoreDirty = false;
            this.imgHud.drawFrame(var1, 160, 384, 160, 21, 70, 15);
            String var2;
            int var3 = (var2 = String.valueOf(this.score)).length();

            for(int var4 = 0; var4 < var3; ++var4) {
                int var5 = var2.charAt(var3 - var4 - 1) - '0';
                this.drawDigit(var1, var5, 220 - var4 * 10, 21);
            }

        }
    }

    /**
     * Clears the lives box and draws one icon every 8 pixels from x 110, clamping the count to 0
     * to 5 so it stays inside the 39-pixel box.
     */
    private void paintLives(Graphics var1) {
        if (this.livesDirty) {
            this.livesDirty = false;
            this.imgHud.drawFrame(var1, 110, 380, 110, 17, 39, 24);
            int var2 = this.lives;
            if (this.lives < 0) {
                var2 = 0;
            } else if (this.lives > 5) {
                var2 = 5;
            }

            int var3 = 110;

            for(int var4 = 0; var4 < var2; ++var4) {
                this.imgSprites.drawFrame(var1, 285, 22, var3, 17, 7, 24);
                var3 += 8;
            }

        }
    }

    /**
     * Digit frames sit side by side in the sprite sheet, 10 by 15 pixels each, at source x equal
     * to digit times 10 on row 20.
     */
    private void drawDigit(Graphics var1, int var2, int var3, int var4) {
        this.imgSprites.drawFrame(var1, var2 * 10, 20, var3, var4, 10, 15);
    }

    /**
     * The text is centred at x 112, the middle of the 224-pixel board. A band 40 pixels high
     * starting at y 165 is always marked dirty, so the next frame repaints what lies beneath the
     * text.
     */
    private void paintOverlay(Graphics var1, boolean[][] var2, int var3) {
        FontRenderer.selectFont(1);
        switch (var3) {
            case 1:
                FontRenderer.setFontVariant(1);
                FontRenderer.drawWord(var1, FontRenderer.appendSeparator(FontRenderer.languageData[73], FontRenderer.encodeNumber(this.levelNumber), false), 112, 181, 1);
                FontRenderer.setFontVariant(0);
                FontRenderer.drawWord(var1, FontRenderer.languageData[74], 112, 195, 1);
                break;
            case 2:
                FontRenderer.setFontVariant(1);
                FontRenderer.drawWord(var1, FontRenderer.languageData[75], 112, 190, 1);
                break;
            case 3:
                FontRenderer.setFontVariant(1);
                FontRenderer.drawWord(var1, FontRenderer.languageData[76], 112, 181, 1);
                FontRenderer.setFontVariant(0);
                FontRenderer.drawWord(var1, FontRenderer.languageData[77], 112, 195, 1);
                break;
            case 4:
                FontRenderer.setFontVariant(1);
                FontRenderer.drawWord(var1, FontRenderer.languageData[94], 112, 181, 1);
                FontRenderer.setFontVariant(0);
                FontRenderer.drawWord(var1, FontRenderer.languageData[78], 112, 195, 1);
                break;
            case 5:
                FontRenderer.setFontVariant(1);
                FontRenderer.drawWord(var1, FontRenderer.languageData[94], 112, 190, 1);
        }

        markDirty(var2, 0, 165, 224, 40);
    }

    /**
     * Grows a band centred on y 112 by two pixels a frame until frame 19, then holds it at 38
     * pixels high.
     */
    private void paintFlash(Graphics var1) {
        int var2 = Math.min(this.frame, 19);
        this.imgMenu.drawFrame(var1, 0, 166 - var2, 0, 112 - var2, 224, var2 * 2);
    }
}
