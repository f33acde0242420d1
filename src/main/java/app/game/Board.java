/*
 * Holds a 16 by 16 grid of packed tile codes. It loads the grid from level bytes, changes it when
 * sprites hit cells, advances animated cells once per update, and draws the cells flagged in the
 * game's dirty array. Each int packs a sprite-sheet frame in bits 0–7, origin offsets in bits
 * 8–10, a span or direction in bits 12–15, the kind in bits 16–20, a counts-toward-clearing bit
 * 21, a pushable bit 24, a variant or counter in bits 26–29, and a sign bit that makes update
 * visit the cell. Collision code calls onHit and activate, and both route through applyTile; every
 * change sets dirty flags so render redraws those cells. The remaining and mineCount totals are
 * kept in step with these edits and are read through isCleared and hasMines.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Board implements Tables {

    /**
     * Neighbour offsets indexed by a mover's direction 0–7. Index 0 is the cell to the left, and
     * each later index moves one step round the eight neighbours, ending at up-left; rows grow
     * downward as render draws them.
     */
    private static final int[] dirX = {
        -1, -1, 0, 1, 1, 1, 0, -1
    };
        
    private static final int[] dirY = {
        0, 1, 1, 1, 0, -1, -1, -1
    };

    // packed tile codes, indexed by the level data bytes
    private static final int[] tileValues = {
        0, 31543297, 29511682, 30363651, 31739908, 98848773, 165957638, 31805447,
        99241992, 166350857, -2117644278, 0, 0, 0, 21516302, 31838223, 16, 17,
        18, 19, 20, 21, 31674390, 98783255, 165892120, 233000985, 300109850,
        367218715, 434327580, 501436445, 568545310, 31786015, 32, 33, 34, 35,
        36, 37, 32137254, 32112935, 0, 0, 0, 0, 30101548, 30101549, 30232622,
        30232623, 48, 49, 50, 51, 52, 53, 32137270, 32112951, 0, 0, 0, 0,
        67850300, 67850301, 0, 63, 64, 65, 66, 67, 68, 69, 32133190, 0, 0,
        32067657, 32067658, 32067659, 32067660, 32067661, 32067662, 0, 80, 81,
        82, 83, 84, 85, 86, 87, 32378968, 32378969,
        32378970, 32378971, 32378972, 32378973, 32378974, 32378975, 96,
        97, 98, 99, 100, 101, 0, 0, 32381032, 32381033, 32381034,
        32381035, 32381036, 32381037, 32381038, 32381039, 0, 0,
        0, 0, 0, 0, 0, 0, 32395384, 32395385, 32395386, 32395387,
        32395388, 32395389, 32395390, 32395391
    };
    
    /**
     * Indexed [row][col]; a zero entry is an empty cell drawn as black. Any write that changes the
     * picture needs the matching game dirty flag set, since render redraws only flagged cells.
     */
    public int[][] cells = new int[16][16];

    private LcgRandom random;
    /**
     * Cells still needed to clear the level: set from bit 21 at load, lowered by each clearing
     * branch of applyTile, and tested by isCleared.
     */
    private int remaining;
    /**
     * Mine cells (kind 7): raised by level byte 10, by spawns and by switch variant 2; lowered by
     * defusing and by clearEdgeRows; read by hasMines.
     */
    private int mineCount;
    private GameScreen game;
    
    public Board(GameScreen game) {
        this.game = game;        
        this.random = new LcgRandom(System.currentTimeMillis());
    }
    
    /**
     * Reads exactly 256 bytes row by row, and each byte must index tileValues, so a negative byte
     * or one past the table throws. Mines are counted by level byte 10 rather than by kind, while
     * remaining counts any code with bit 21 set.
     */
    public final void loadLevel(byte[] data) {        
        this.mineCount = this.remaining = 0;
        int index = 0;

        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 16; col++) {
                byte tile = data[index++];
                int code = tileValues[tile];
                this.cells[row][col] = code;
                if (tile == 10) {
                    this.mineCount++;
                }

                if ((code & 2097152) != 0) {
                    this.remaining++;
                }
            }
        }
    }
    
    public final boolean isCleared() {        
        return (this.remaining <= 0);
    }
    
    public final boolean hasMines() {        
        return (this.mineCount > 0);
    }
    
    /**
     * Visits only cells whose sign bit is set. The scan is row-major over the live grid, so a
     * negative cell written further along during this pass, such as a spawned mine, is processed
     * in the same pass.
     */
    public final void update() {        
        boolean[][] dirty = this.game.dirty;
        int[][] grid = this.cells;
                
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 16; col++) {
                int code;
                if ((code = grid[row][col]) < 0) {
                    // tile kind is stored in bits 16..20
                    switch ((code & 2031616) >> 16) {
                        case 1:
                            this.updateMover(col, row, code, grid, dirty);
                            break;
                        case 16:
                           this.decayTile(col, row, code, grid, dirty);
                            break;
                        case 7:
                            this.trySpawn(col, row, grid, dirty);
                            break;
                        case 9:
                            this.updatePair(col, row, grid, dirty);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs for a triggered kind-1 cell. Bits 26–29 count its steps from 0 up, and the update that
     * finds 15 empties the cell, so it lasts sixteen updates. On even steps it tries directions
     * from the stored one up to 7 and acts on the first neighbour canStep allows, applying that
     * tile's origin with option 1; a handled tile becomes the decaying code and sound 8 plays.
     */
    private void updateMover(int x, int y, int code, int[][] grid, boolean[][] dirty) {
        int health;
        if ((health = (code & 1006632960) >> 26) == 15) {
            grid[y][x] = 0;
        } else {
            int dir = (code & 0xf000) >> 12;

            if ((health & 1) == 0) {
                for (int step = dir; step < 8; ++step) {
                    int ddx = dirX[dir];
                    int ddy = dirY[dir];
                    ++dir;
                    int nx = x + ddx;
                    int ny = y + ddy;
                    int target;
                    if (nx >= 0 && ny >= 0 && nx < 16 && ny < 16 && canStep(target = grid[ny][nx], ddy)) {
                        // Redirects to the tile's origin using the x offset in bits 8–9 and the y
                        // offset in bit 10. A hit on the right half of a two-cell tile with x
                        // offset 1 therefore acts on the cell to its left.
                        int sx = nx - ((target & 768) >> 8);
                        int sy = ny - ((target & 1024) >> 10);
                        int source = grid[sy][sx];
                        // A mine that a switch leaves stays, as mineCount counts it.
                        if (applyTile(sx, sy, source, 0, 0, 1) && grid[sy][sx] != -2117644278) {
                            fillTile(sx, sy, source, grid, -2146435072);
                            this.game.soundOwner.play(8, false);
                        }
                        break;
                    }
                }
            }

            // Keeps the top two bits, bits 8–11 and bits 16–25, then writes the next step count,
            // the advanced direction, and frame row 7 at column health/2; health 6 becomes 7 and
            // shows column 3. Because dir is stored after the search, later searches resume after
            // the last tried direction.
            grid[y][x] = code & -1006694656 | health + 1 << 26 | dir << 12 | 112 | health >> 1;
        }

        dirty[y][x] = true;
    }
    
    /**
     * Runs for kind-7 cells. It draws a random column and, only if that column is within one of x,
     * a random row. If the row is also within one and that cell's kind bits are zero, a
     * random.next(8) value below 16 turns the cell into a new counted mine. Edge cells have fewer
     * reachable neighbours.
     */
    private void trySpawn(int x, int y, int[][] grid, boolean[][] dirty) {
        int cx;
        int cy;
        if ((cx = this.random.nextInt(16)) >= x - 1 && cx <= x + 1 && (cy
                     = this.random.nextInt(16)) >= y - 1 && cy <= y + 1 && (grid[cy][cx] & 2031616) == 0) {
            if (this.random.next(8) < 16) {
                ++this.mineCount;
                grid[cy][cx] = -2117644278;
                dirty[cy][cx] = true;
            }
        }
    }
    
    /**
     * Runs once for a kind-9 cell whose sign bit clearPair set, and re-frames it from the low
     * bytes of its neighbours. Byte 77 with a 78 on its right becomes the pair 74/75. Byte 77 with
     * a 76 on its left makes that cell 74 and itself 75. Anything else becomes 73.
     */
    private static void updatePair(int x, int y, int[][] grid, boolean[][] dirty) {
        if ((grid[y][x] & 255) == 77) {
            if ((grid[y][x + 1] & 255) == 78) {
                grid[y][x] &= 2147483392;
                grid[y][x] |= 74;
                dirty[y][x] = true;
                grid[y][x + 1] &= 2147483392;
                grid[y][x + 1] |= 75;
                dirty[y][x + 1] = true;
                return;
            }
            if ((grid[y][x - 1] & 255) == 76) {
                grid[y][x - 1] &= 2147483392;
                grid[y][x - 1] |= 74;
                dirty[y][x - 1] = true;
                grid[y][x] &= 2147483392;
                grid[y][x] |= 75;
                dirty[y][x] = true;
                return;
            }
        }

        // The mask 2147483392 clears the sign bit along with the low byte, so update stops
        // visiting the cell after this single pass.
        grid[y][x] &= 2147483392;
        grid[y][x] |= 73;
        dirty[y][x] = true;
    }
    
    /**
     * Uses the same counter as updateMover but does no neighbour search. The cell shows frame row
     * 7 at column step/2 and empties on the update that finds the counter at 15.
     */
    private static void decayTile(int x, int y, int code, int[][] grid, boolean[][] dirty) {
        int health;
        if ((health = (code & 1006632960) >> 26) == 15) {
            grid[y][x] = 0;
        } else {
            grid[y][x] = code & -1006694656 | health + 1 << 26 | 112 | health >> 1;
        }

        dirty[y][x] = true;
    }
    
    /**
     * Explosion and runner sprites never affect cells. Displacement sprites get a new random shift
     * when they strike kinds 2, 11, 12, 13 or 15. Every other hit goes to applyTile with option 2
     * for bombs, which only defuses mines, or 0 otherwise, and its result is unused.
     */
    public final void onHit(CollisionResolver hit) {        
        Actor sprite;
        if (!((sprite = hit.subject)
                    instanceof
                    BatExplosion)
            && !(sprite instanceof Runner)) {
            if (sprite instanceof Displacement) {
                switch ((hit.hitCell & 2031616) >> 16) {
                    case 2:
                    case 11:
                    case 12:
                    case 13:
                    case 15:
                        ((Displacement) sprite).shift = this.random.next(15);
                        break;
                    default:
                        break;
                }
            }
                        
            this.applyTile(hit.hitX, hit.hitY, hit.hitCell, hit.normalY, hit.offsetY, (sprite instanceof BombSprite) ? 2 : 0);
        }
    }
    
    /**
     * Applies option 3 to the tile that owns this cell, found through its origin offsets; option 3
     * lets pushTile clear a kind-10 tile at once.
     */
    public final void activate(int col, int row) {        
        int code = this.cells[row][col];
        int originX = col - ((code & 768) >> 8);
        int originY = row - ((code & 1024) >> 10);
        this.applyTile(originX, originY, this.cells[originY][originX], 0, 0, 3);
    }
    
    /**
     * Returns false at once for an empty cell, and option 2 returns false for every kind but 7.
     * The kind comes from the caller's code, while the case 1 sign test and pushTile's counter
     * read the live grid value. Kinds 5, 9, 10 and 14 also spawn a capsule burst when nextInt(12)
     * returns 6. The result is true for kinds 3, 4, 5, 7, 8, 9 and 14, and for kind 10 only when
     * pushTile clears it.
     */
    private boolean applyTile(int x, int y, int code, int dx, int dy, int option) {        
        boolean[][] dirty = this.game.dirty;
        int[][] grid = this.cells;
        boolean handled = false;
        int current;
        if ((current = grid[y][x]) != 0) {
            int kind = (code & 2031616) >> 16;
            if (option == 2 && kind != 7) {
                return false;
            }
            switch (kind) {
                case 5:
                case 9:
                case 10:
                case 14:
                    if (this.random.nextInt(12) == 6) {
                        this.game.capsules.spawnBurst(x, y);
                    }
                    break;
                default:
                    break;
            }
            switch (kind) {
                case 1:
                    // Only an untriggered cell (sign bit clear) scores; it becomes a triggered
                    // kind-1 cell with a zero counter, which updateMover then runs.
                    if (current > 0) {
                        this.game.addScore(20);
                        this.game.soundOwner.play(8, false);
                        --this.remaining;
                        grid[y][x] = -2147418112;
                    }
                    break;
                case 2:
                    convertSpecial(grid, dirty);
                    break;
                case 3:
                    triggerSwitch(x, y, code, grid, dirty);
                    handled = true;
                    break;
                case 4:
                    this.game.capsules.spawnEffect(x, y, (code & 1006632960) >> 26);
                    handled = true;
                    this.game.soundOwner.play(5, false);
                    --this.remaining;
                    grid[y][x] = 0;
                    dirty[y][x] = true;
                    break;
                case 5:
                    handled = true;
                    this.game.addScore(20);
                    this.game.soundOwner.play(5, false);
                    // A vertical tile subtracts 2, otherwise the span field; fillTile and markTile
                    // then clear and redraw the same cells.
                    this.remaining -= tileSpan(code);
                    fillTile(x, y, code, grid, 0);
                    markTile(x, y, code, dirty);
                    break;
                case 7:
                    handled = true;
                    this.game.addScore(2);
                    this.game.soundOwner.play(8, false);
                    --this.mineCount;
                    // A defused mine becomes the kind-16 decaying code, which decayTile empties
                    // after sixteen updates.
                    grid[y][x] = -2146435072;
                    break;
                case 8:
                    handled = true;
                    this.game.addScore(1);
                    grid[y][x] = 0;
                    dirty[y][x] = true;
                    break;
                case 9:
                    clearPair(x, y, code, grid, dirty);
                    handled = true;
                    break;
                case 10:
                    handled = pushTile(x, y, code, current, grid, dirty, option);
                    break;
                case 14:
                    gateEvent(x, y, current, grid, dirty, dx, dy);
                    handled = true;
                    break;
                case 15:
                    this.game.capsules.spawnBurst(x, y);
                    break;
                default:
                    break;
            }
            
        }
        
        return handled;
    }
    
    /**
     * Rewrites every kind-11 cell on the board, wherever the hit was. Bits 4–7 and 22–29 are
     * cleared; a cell whose bits 26–29 were zero then gets counter 1 and frame row 3, and any
     * other gets bits 22–24 (bit 24 is the one isPushable tests) and frame row 2.
     */
    private static void convertSpecial(int[][] grid, boolean[][] dirty) {
        for (int y = 0; y < 16; ++y) {
            for (int x = 0; x < 16; ++x) {
                int code;
                if (((code = grid[y][x]) & 2031616) == 720896) {
                    int replacement;
                    if ((code & 1006632960) == 0) {
                        replacement = 67108912;
                    } else {
                        replacement = 29360160;
                    }

                    grid[y][x] = code & -1069547761 | replacement;
                    dirty[y][x] = true;
                }
            }
        }
    }
    
    /**
     * A switch always lowers remaining and marks its cell, and bits 26–29 choose the effect.
     * Variants 0, 1, 3 and unlisted values leave the cell empty, variant 2 places a counted mine,
     * and variants 4 and 8 leave the decaying code while starting fireballs or bombs.
     */
    private void triggerSwitch(int x, int y, int code, int[][] grid, boolean[][] dirty) {
        --this.remaining;
        int replacement = 0;
        int kind;
        switch (kind = (code & 1006632960) >> 26) {
            case 0:
                this.game.bursts.spawnBurst(x, y);
                break;
            case 1:
                this.game.slidingBar.activate();
                break;
            case 2:
                ++this.mineCount;
                replacement = -2117644278;
                break;
            case 3:
                this.game.bats.spawnAt(x, y);
                break;
            case 4:
                replacement = -2146435072;
                this.game.fireballs.start();
                break;
            case 8:
                replacement = -2146435072;
                this.game.bombs.start();
            default:
                break;
        }

        grid[y][x] = replacement;
        dirty[y][x] = true;
    }
    
    /**
     * Empties this segment, then sets the sign bit on the right neighbour for low bytes 77, 74 and
     * 76, and on the left one for 77, 75 and 78. A kind-9 neighbour is then re-framed by
     * updatePair in a later update scan.
     */
    private void clearPair(int x, int y, int code, int[][] grid, boolean[][] dirty) {
        --this.remaining;
        grid[y][x] = 0;
        dirty[y][x] = true;
        int pairCode;
        if ((pairCode = code & 255) == 77 || pairCode == 74 || pairCode == 76) {
            grid[y][x + 1] |= Integer.MIN_VALUE;
        }

        if (pairCode == 77 || pairCode == 75 || pairCode == 78) {
            grid[y][x - 1] |= Integer.MIN_VALUE;
        }

        this.game.addScore(20);
        this.game.soundOwner.play(5, false);
    }
    
    /**
     * Kind-10 tiles count hits in bits 26–29 of the live cell. Before the third hit, each hit
     * stores the count and moves the frame column of each span cell on by the span, so a span-2
     * tile at column 0 shows column 2. The third hit, or any option-3 activation, clears the tile
     * and returns true.
     */
    private boolean pushTile(int x, int y, int code, int current, int[][] grid, boolean[][] dirty, int option) {
        int score = 20;
        int sound = 6;
        boolean cleared = false;
        int hits = (current & 1006632960) >> 26;
        hits++;
        if (option != 3 && hits != 3) {
            grid[y][x] = current & -1006632961 | hits << 26;
            int span = (code & 12288) >> 12;

            for (int i = 0; i < span; ++i) {
                int frame = grid[y][x + i] & 15;
                grid[y][x + i] &= -16;
                grid[y][x + i] |= frame + span;
            }
        } else {
            // Only activation adds a bonus for unused hits: option 3 with the count reaching 1
            // scores 20 + 20 × 2 = 60, while a third ordinary hit scores 20.
            score = 20 + ((option == 3) ? 20 : 0) * (3 - hits);
            sound = 5;
            cleared = true;
            this.remaining -= tileSpan(code);
            fillTile(x, y, code, grid, 0);
        }

        markTile(x, y, code, dirty);
        this.game.addScore(score);
        this.game.soundOwner.play(sound, false);
        return cleared;
    }
    
    /**
     * Kind-14 cells whose masked bits are not 933888 are simply cleared. A 933888 gate is cleared
     * for 40 points only when dx is neither 1 nor -1 and dy is 0, as with updateMover's zero
     * offsets. Otherwise it stays: dx 1 or dy above 0 makes it the plain gate in frame row 5, and
     * dx -1 or dy below 0 makes it the bit-11 gate in frame row 6.
     */
    private void gateEvent(int x, int y, int code, int[][] grid, boolean[][] dirty, int dx, int dy) {
        int score = 20;
        if ((code & 2082816) != 933888) {
            --this.remaining;
            grid[y][x] = 0;
        } else if (dx != -1 && dy >= 0) {
            if (dx != 1 && dy <= 0) {
                score += 20;
                --this.remaining;
                grid[y][x] = 0;
            } else {
                grid[y][x] = code & -51441 | 80;
            }
        } else {
            grid[y][x] = code & -51441 | 2144;
        }

        dirty[y][x] = true;
        this.game.addScore(score);
        this.game.soundOwner.play(5, false);
    }
    
    /**
     * Writes the origin cell and, for a vertical tile (bits 14–15 both set), the cell below;
     * otherwise it also writes the cell to the right unless the span field is 1.
     */
    private static void fillTile(int x, int y, int code, int[][] grid, int value) {
        grid[y][x] = value;
        if ((code & 49152) == 49152) {
            grid[y + 1][x] = value;
        } else if ((code & 12288) != 4096) {
            grid[y][x + 1] = value;
        }

    }
    
    /**
     * Marks exactly the cells fillTile writes, so the two must change together.
     */
    private static void markTile(int x, int y, int code, boolean[][] dirty) {
        dirty[y][x] = true;
        if ((code & 49152) == 49152) {
            dirty[y + 1][x] = true;
        } else if ((code & 12288) != 4096) {
            dirty[y][x + 1] = true;
        }

    }
    
    private static int tileSpan(int code) {
        if ((code & 49152) == 49152) {
            return 2;
        } else {
            return (code & 12288) >> 12;
        }
    }

    /**
     * canEnter and canLeave both refuse only kind 8; every other kind, empty cells included,
     * passes.
     */
    public static boolean canEnter(CollisionResolver hit) {        
        return (hit.hitCell & 2031616)
            != 524288;
    }
    
    public static boolean canLeave(CollisionResolver hit) {        
        return (hit.hitCell & 2031616)
            != 524288;
    }
    
    /**
     * Decides whether a mover may act on a neighbour. Kinds 0, 2, 11, 13, 15 and 16 stop it, as do
     * triggered kind-1 cells, and other kinds allow it. For kind 14, pattern 933888 always allows
     * it; otherwise stepping up (stepY -1) needs 919552 and stepping down needs the plain 917504,
     * while sideways steps pass.
     */
    private static boolean canStep(int code, int stepY) {
        
        switch ((code & 2031616) >> 16) {
            case 0:
            case 2:
            case 11:
            case 13:
            case 15:
            case 16:
                return false;
            case 1:
                if (code > 0) {
                    return true;
                } else {
                    return false;
                }
            case 14:                                
                int gate;
                if ((gate = code & 2082816) != 933888 && (stepY == -1 && gate != 919552 || stepY == 1 && gate != 917504)) {
                    return false;
                }
                break;
        }
                
        return true;
    }

    /**
     * Requires bit 24; a kind-14 gate with pattern 919552 is excluded only when bit 0 of flags is
     * clear.
     */
    public static boolean isPushable(int code, int flags) {
        if ((code & 16777216) != 0) {
            if (((flags & 1)
                                    == 0)
                            && ((code & 2031616)
                                    == 917504)
                            && ((code & 2082816)
                                    == 919552)) {
                return false;
            }

            return true;
        }

        return false;
    }
    
    /**
     * Turns every mine in rows 15 and 14 into the decaying code and lowers mineCount once for
     * each.
     */
    public final void clearEdgeRows() {        
        int[][] grid = this.cells;

        for (int r = 0; r < 2; r++) {
            int[] rowCells = grid[15 - r];

            for (int col = 0; col < 16; col++) {
                if ((rowCells[col] & 2031616) == 458752) {
                    rowCells[col] = -2146435072;
                    this.mineCount--;
                }
            }
        }
    }
    
    /**
     * Render the board onto the graphics context.
     * @param g graphics context
     * @param dirty dirty flags array
     */
    public final void render(Graphics g, boolean[][] dirty) {        
        // Cells are 14 px squares, so the 224 px clip covers all 16 columns and rows. Each flagged
        // cell is drawn and then unflagged: zero as a black square, and anything else as the sheet
        // frame at column bits 0–3 and row bits 4–7; low byte 0x73 takes the source rectangle at
        // (42, 98).
        SpriteSheet sheet = this.game.imgTiles;
        int[][] grid = this.cells;
        g.setClip(0, 0, 224, 224);
        g.setColor(0);
        int drawY = 0;

        for (int row = 0; row < 16; row++) {
            int drawX = 0;

            for (int col = 0; col < 16; col++) {
                if (dirty[row][col]) {
                    int code;
                    if ((code = grid[row][col]) == 0) {
                        g.fillRect(drawX, drawY, 14, 14);
                    } else {
                        sheet.drawFrame(
                                 g, (code & 15) * 14, (code >> 4 & 15) * 14, drawX, drawY, 14, 14);
                    }

                    dirty[row][col] = false;
                }

                drawX += 14;
            }

            drawY += 14;
        }

    }
}
