package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Board's tile kinds and Runner's states, on the running game's own Board and layers. */
public class GameRulesTest {

    /** A decaying cell (sign bit, kind 16) and a mine (Board.tileValues 10). */
    private static final int DECAYING = -2146435072;
    private static final int MINE = -2117644278;

    private GameScreen game;

    /** A new game whose board is the given cells, each an index into Board.tileValues. */
    private Board board(int[] indices) throws Exception {
        this.game = Play.clearField(Play.newGame());
        byte[] level = new byte[256];
        for (int i = 0; i < indices.length; i += 3) {
            level[indices[i + 1] * 16 + indices[i]] = (byte) indices[i + 2];
        }
        this.game.board.loadLevel(level);
        return this.game.board;
    }

    /** A ball's hit on the cell, as ScoreLayer's scan hands it to the board. */
    private void hit(int col, int row, int normalY, int offsetY) {
        CollisionResolver hit = this.game.actors[0];
        hit.subject = Play.ball(this.game);
        hit.hitX = col;
        hit.hitY = row;
        hit.hitCell = this.game.board.cells[row][col];
        hit.normalY = normalY;
        hit.offsetY = offsetY;
        this.game.board.onHit(hit);
    }

    private int kind(int col, int row) {
        return this.game.board.cells[row][col] >> 16 & 31;
    }

    @Test
    public void boardHitKinds() throws Exception {
        // Kind 10: single (70) at 0 and 4, two-cell (38, 39) at 2; pair halves 76 77 78 on row 2;
        // gates on row 4: three of the directional form (120) and a plain one (88).
        Board board = board(new int[] {0, 0, 70, 4, 0, 70, 2, 0, 38, 3, 0, 39, 2, 2, 76, 3, 2, 77, 4, 2, 78,
            0, 4, 120, 1, 4, 120, 2, 4, 120, 5, 4, 88});
        int[][] cells = board.cells;
        int score = Play.score(this.game);
        // Two hits count in the value bits and step the frame column; the third clears for 20.
        this.hit(0, 0, 1, 0);
        assertEquals(1, cells[0][0] >> 26 & 15);
        assertEquals(7, cells[0][0] & 15);
        this.hit(0, 0, 1, 0);
        assertEquals(8, cells[0][0] & 15);
        this.hit(0, 0, 1, 0);
        assertEquals(0, cells[0][0]);
        assertEquals(score += 60, Play.score(this.game));
        // A two-cell tile steps both columns by 2; activate on its right half clears both with
        // the option-3 bonus, 40 after one hit; 60 for an untouched one.
        this.hit(2, 0, 1, 0);
        assertEquals(8, cells[0][2] & 15);
        assertEquals(9, cells[0][3] & 15);
        board.activate(3, 0);
        assertEquals(0, cells[0][2] | cells[0][3]);
        board.activate(4, 0);
        assertEquals(0, cells[0][4]);
        assertEquals(score += 20 + 40 + 60, Play.score(this.game));

        // Pairs: the left half goes and the others match up (74 75); then the right one goes and
        // the last becomes a lone half (73).
        this.hit(2, 2, 1, 0);
        assertEquals(0, cells[2][2]);
        assertTrue(cells[2][3] < 0);
        board.update();
        assertEquals(74, cells[2][3] & 255);
        assertEquals(75, cells[2][4] & 255);
        this.hit(4, 2, 1, 0);
        board.update();
        assertEquals(73, cells[2][3] & 255);
        assertTrue(cells[2][3] > 0);
        assertEquals(score += 40, Play.score(this.game));

        // Gates (code & 2082816): from above to the 919552 form, from below to 917504, no
        // direction (activate) clears for 40; other gates clear at once for 20.
        this.hit(0, 4, -1, 0);
        assertEquals(919552, cells[4][0] & 2082816);
        this.hit(1, 4, 1, 0);
        assertEquals(917504, cells[4][1] & 2082816);
        board.activate(2, 4);
        assertEquals(0, cells[4][2]);
        this.hit(5, 4, 1, 0);
        assertEquals(0, cells[4][5]);
        assertEquals(score + 20 + 20 + 40 + 20, Play.score(this.game));
    }

    @Test
    public void boardAnimatedKinds() throws Exception {
        // A mover (1) between two bricks (7).
        Board board = board(new int[] {7, 8, 7, 8, 8, 1, 9, 8, 7});
        int[][] cells = board.cells;
        int score = Play.score(this.game);
        this.hit(8, 8, 1, 0);
        assertTrue(cells[8][8] < 0);
        // It eats a neighbour every other update, left first, then right; gone on its 16th.
        board.update();
        assertEquals(DECAYING, cells[8][7]);
        assertEquals(Play.BRICK, cells[8][9]);
        board.update();
        assertEquals(Play.BRICK, cells[8][9]);
        board.update();
        assertEquals(16, kind(9, 8));
        for (int i = 3; i < 16; ++i) {
            board.update();
        }
        assertEquals(0, cells[8][8]);
        assertEquals(score + 60, Play.score(this.game));

        // Mines (10) in the paddle's two rows decay and are no longer counted.
        board = board(new int[] {3, 14, 10, 5, 15, 10});
        cells = board.cells;
        board.clearEdgeRows();
        assertEquals(DECAYING, cells[14][3]);
        assertEquals(DECAYING, cells[15][5]);
        assertFalse(board.hasMines());
        // A mine spawns another beside it.
        cells[12][9] = MINE;
        int found = -1;
        for (int i = 0; i < 20000 && found < 0; ++i) {
            board.update();
            for (int cell = 0; cell < 256; ++cell) {
                if (cell != 12 * 16 + 9 && cells[cell / 16][cell % 16] == MINE) {
                    found = cell;
                }
            }
        }
        assertTrue(Math.abs(found / 16 - 12) <= 1 && Math.abs(found % 16 - 9) <= 1);
        assertTrue(board.hasMines());

        // Switches of values 0, 2, 3, 4 and 8 (22, 24, 25, 26, 30).
        board = board(new int[] {1, 6, 22, 3, 6, 24, 5, 6, 25, 7, 6, 26, 9, 6, 30});
        cells = board.cells;
        for (int col = 1; col < 10; col += 2) {
            this.hit(col, 6, 1, 0);
        }
        assertEquals(0, cells[6][1]);
        assertEquals(8, this.game.bursts.spriteCount);
        assertEquals(MINE, cells[6][3]);
        assertTrue(board.hasMines());
        assertEquals(0, cells[6][5]);
        assertEquals(1, this.game.bats.spriteCount);
        assertEquals(DECAYING, cells[6][7]);
        assertTrue(this.game.fireballs.active);
        assertEquals(DECAYING, cells[6][9]);
        assertTrue(this.game.bombs.active);
        // A mover that sets off the mine switch leaves the mine, counted until it is hit.
        board = board(new int[] {7, 10, 24, 8, 10, 1});
        cells = board.cells;
        this.hit(8, 10, 1, 0);
        board.update();
        assertEquals(MINE, cells[10][7]);
        this.hit(7, 10, 1, 0);
        assertFalse(board.hasMines());
    }

    @Test
    public void runnerStates() throws Exception {
        this.game = Play.clearField(Play.newGame());
        int[][] cells = this.game.board.cells;
        // Row 8: a gate of the 919552 form (Board.tileValues 104) at column 13, of the 917504
        // form (88) at 3, a brick at 5 and 7.
        cells[8][13] = 32381032;
        cells[8][3] = 32378968;
        cells[8][5] = Play.BRICK;
        cells[8][7] = Play.BRICK;
        // Half cells: on column 13, on 3, straddling 4 and 5, and two cells over column 7.
        this.game.runners.loadRunners(null, new int[] {27, 7, 10, 15}, new int[] {15, 15, 15, 11});
        Runner onGate = (Runner) this.game.runners.sprites[0];
        Runner onOtherGate = (Runner) this.game.runners.sprites[1];
        Runner straddling = (Runner) this.game.runners.sprites[2];
        Runner falling = (Runner) this.game.runners.sprites[3];
        Phone.tick(3);
        assertEquals(1, onGate.state);
        assertEquals(0, onOtherGate.state);
        assertEquals(0, straddling.state);
        // Gravity: 0.25 units a tick (16384) from the tick after it starts to fall.
        assertEquals(1, falling.state);
        assertEquals(2 * 16384, falling.velY);
        // It lands on the brick, its bottom on the cell's top (112 units).
        Phone.tick(17);
        assertEquals(0, falling.state);
        assertEquals(0, falling.velY);
        assertEquals(105 * Play.UNIT, falling.y);

        // Caught by the paddle (moved under column 3, at 48 units): it scores, then goes on the
        // third tick.
        cells[8][3] = 0;
        int score = Play.score(this.game);
        int left = Phone.code(Canvas.LEFT);
        Play.hold(left);
        Phone.tick(8);
        Play.release(left);
        for (int i = 0; i < 40 && onOtherGate.state != 4; ++i) {
            Phone.tick(1);
        }
        assertEquals(4, onOtherGate.state);
        assertFalse(onOtherGate.active);
        assertEquals(score + 250, Play.score(this.game));
        int count = this.game.runners.spriteCount;
        Phone.tick(2);
        assertEquals(count, this.game.runners.spriteCount);
        Phone.tick(1);
        assertEquals(count - 1, this.game.runners.spriteCount);
    }
}
