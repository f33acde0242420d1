package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The game, played through MainCanvas's ticks and keys. */
public class GameplayTest {

    /** The first cell of level 2 of the pack, row 1 column 1: a gate (Board.tileValues 120). */
    private static final int LEVEL2_GATE = 32395384;

    @Test
    public void levelLoadsPaddleMovesAndBallBounces() throws Exception {
        GameScreen game = Play.newGame();
        // Level 1: a wall (kind 8) at row 1 column 1, two runners and a bar.
        assertEquals(1, game.state);
        assertEquals(8, game.board.cells[1][1] >> 16 & 31);
        assertEquals(2, game.runners.spriteCount);
        assertEquals(1, game.bars.spriteCount);

        Paddle paddle = game.paddle;
        int left = Phone.code(Canvas.LEFT);
        int right = Phone.code(Canvas.RIGHT);
        int x = paddle.x;
        // The intro's first key starts play and moves; 8 units a tick (524288).
        Play.hold(left);
        Phone.tick(3);
        assertEquals(2, game.state);
        assertEquals(x - 3 * 524288, paddle.x);
        Play.release(left);
        x = paddle.x;
        Phone.tick(2);
        assertEquals(x, paddle.x);
        Play.hold(right);
        Phone.tick(2);
        Play.release(right);
        assertEquals(x + 2 * 524288, paddle.x);

        Projectile2 ball = Play.ball(game);
        assertEquals(paddle.x, ball.x);
        Phone.key(Play.fire());
        assertTrue(ball.velY < 0);
        for (int i = 0; i < 60 && ball.velY < 0; ++i) {
            Phone.tick(1);
        }
        assertTrue("bounced back down", ball.velY > 0);
    }

    @Test
    public void ballBreaksBrickAndScores() throws Exception {
        GameScreen game = Play.clearField(Play.newGame());
        // Over the paddle's centre (112 units), only the column to its right.
        game.board.cells[5][8] = Play.BRICK;
        int score = Play.score(game);
        Phone.key(Play.fire());
        Play.tickUntilEmpty(game, 8, 5, 40);
        assertEquals(0, game.board.cells[5][8]);
        assertEquals(score + 20, Play.score(game));
    }

    @Test
    public void caughtCapsuleRunsItsAction() throws Exception {
        for (int action = 0; action <= 10; ++action) {
            GameScreen game = Play.clearField(Play.newGame());
            Paddle paddle = game.paddle;
            int score = Play.score(game);
            int lives = Play.lives(game);
            game.capsules.spawnBurst(8, 10);
            ActionSprite capsule = (ActionSprite) game.capsules.sprites[0];
            // Type 2, 20 units over the paddle (1310720), falling 4 units a tick (262144).
            capsule.setup(paddle.x, paddle.y - 1310720, 720896, 720896, 0, 262144, 0, 0, 2, action);
            Phone.tick(1);
            String at = "action " + action;
            assertEquals(at, 0, game.capsules.spriteCount);
            assertEquals(at, score + 250, Play.score(game));
            // Widths step one unit a tick, so 10 ticks bring any to its size.
            Phone.tick(10);
            switch (action) {
                case 0:
                case 1:
                    // From speed step 2, one step down or up.
                    assertEquals(at, Tables.speedSteps[action == 0 ? 1 : 3], Play.ball(game).speed);
                    break;
                case 2:
                case 3:
                    assertEquals(at, Tables.paddleSizes[action == 2 ? 3 : 1], paddle.width);
                    break;
                case 4:
                    // The first press launches the ball, a held one fires.
                    Phone.key(Play.fire());
                    Play.hold(Play.fire());
                    Phone.tick(1);
                    Play.release(Play.fire());
                    assertEquals(at, 2, game.shots.spriteCount);
                    break;
                case 5:
                    assertEquals(at, lives + 1, Play.lives(game));
                    break;
                case 6:
                    // Sticky: the launched ball comes back and stays on the paddle.
                    Phone.key(Play.fire());
                    Projectile2 ball = Play.ball(game);
                    for (int i = 0; i < 90 && ball.active; ++i) {
                        Phone.tick(1);
                    }
                    assertFalse(at, ball.active);
                    assertEquals(at, 0, ball.velY);
                    assertTrue(at, paddle.sticky);
                    break;
                case 7:
                    // Bats (up to three: matching draws collapse).
                    assertTrue(at, game.bats.spriteCount > 0);
                    break;
                case 8:
                    // The riding ball and three more.
                    assertEquals(at, 4, game.balls.spriteCount);
                    break;
                case 9:
                    // Fireballs, then bombs.
                    assertTrue(at, game.fireballs.active || game.fireballs.spriteCount > 0);
                    break;
                default:
                    assertTrue(at, game.bombs.active || game.bombs.spriteCount > 0);
                    break;
            }
        }
    }

    @Test
    public void batsBurstsFireballsAndBombs() throws Exception {
        GameScreen game = Play.clearField(Play.newGame());
        int score = Play.score(game);
        // A bat at the centre of cell (0, 8), sent at the left wall, 2 units a tick.
        game.bats.spawnAt(0, 8);
        BatExplosion bat = (BatExplosion) game.bats.sprites[0];
        bat.velX = -131072;
        int y = bat.y;
        Phone.tick(2);
        assertTrue("bounced", bat.velX > 0);
        assertTrue("flies", bat.y != y);
        // A ball 25 units (1638400) under it, going up.
        Projectile2 ball = Play.ball(game);
        ball.reset(bat.x, bat.y + 1638400, 0, -Play.UNIT, ball.speed);
        for (int i = 0; i < 8 && !bat.dying; ++i) {
            Phone.tick(1);
        }
        assertTrue(bat.dying);
        assertEquals(score + 100, Play.score(game));
        Phone.tick(10);
        assertEquals(0, game.bats.spriteCount);

        // A burst's shot going up breaks the brick three cells over it; all eight go.
        game = Play.clearField(Play.newGame());
        int[][] cells = game.board.cells;
        cells[3][8] = Play.BRICK;
        game.bursts.spawnBurst(8, 6);
        assertEquals(8, game.bursts.spriteCount);
        Phone.tick(60);
        assertEquals(0, cells[3][8]);
        assertEquals(0, game.bursts.spriteCount);

        // Fireballs fall on a full row of bricks: some break, and every fireball goes.
        game = Play.clearField(Play.newGame());
        cells = game.board.cells;
        for (int col = 0; col < 16; ++col) {
            cells[5][col] = Play.BRICK;
        }
        // No capsules from the bricks: a caught one could start more fireballs.
        game.capsules.setVisible(false);
        game.fireballs.start();
        Phone.tick(50);
        int broken = 0;
        for (int col = 0; col < 16; ++col) {
            broken += cells[5][col] == 0 ? 1 : 0;
        }
        assertTrue(broken > 0);
        assertFalse(game.fireballs.active);
        assertEquals(0, game.fireballs.spriteCount);

        // Bombs break mines (Board.tileValues 10) and stop on bricks, leaving them.
        game = Play.clearField(Play.newGame());
        cells = game.board.cells;
        for (int col = 0; col < 16; ++col) {
            cells[5][col] = col % 5 == 0 ? Play.BRICK : -2117644278;
        }
        game.bombs.start();
        Phone.tick(50);
        int mines = 0;
        for (int col = 0; col < 16; ++col) {
            if (col % 5 == 0) {
                assertEquals(Play.BRICK, cells[5][col]);
            } else {
                mines += cells[5][col] == -2117644278 ? 1 : 0;
            }
        }
        assertTrue(mines < 12);
        assertEquals(0, game.bombs.spriteCount);
    }

    @Test
    public void barsBounceAndRunnersStandFallStackAndScore() throws Exception {
        // Level 1's bar turns at its bounds.
        GameScreen game = Play.newGame();
        Bar bar = (Bar) game.bars.sprites[0];
        int turns = 0;
        for (int i = 0; i < 150; ++i) {
            int velX = bar.velX;
            Phone.tick(1);
            turns += velX != bar.velX ? 1 : 0;
            assertTrue(bar.x > bar.minX && bar.x < bar.maxX);
        }
        assertTrue(turns >= 2);

        game = Play.clearField(Play.newGame());
        int score = Play.score(game);
        int[][] cells = game.board.cells;
        cells[8][4] = Play.BRICK;
        // Runner a stands on that brick; reversed runner b falls on a. Half cells of 7 units.
        game.runners.loadRunners(null, new int[] {9, -9}, new int[] {15, 11});
        Runner a = (Runner) game.runners.sprites[0];
        Runner b = (Runner) game.runners.sprites[1];
        Phone.tick(20);
        assertEquals(0, a.state);
        assertEquals(105 * Play.UNIT, a.y);
        assertEquals(2, b.state);
        assertEquals(a.y - Play.CELL, b.y);

        // The brick goes: both fall, b riding a; the paddle, moved under them, catches both.
        cells[8][4] = 0;
        int left = Phone.code(Canvas.LEFT);
        Play.hold(left);
        Phone.tick(6);
        Play.release(left);
        assertEquals(1, a.state);
        assertEquals(a.y - Play.CELL, b.y);
        Phone.tick(40);
        assertEquals(score + 250 + 500, Play.score(game));
        assertEquals(0, game.runners.spriteCount);
    }

    @Test
    public void laserShotsAndSlidingBar() throws Exception {
        GameScreen game = Play.clearField(Play.newGame());
        int[][] cells = game.board.cells;
        // The shots leave at the paddle's ends, 89.5 and 134.5 units: columns 6 and 9.
        cells[5][6] = Play.BRICK;
        cells[2][9] = Play.BRICK;
        // A bar over column 9, at 70 units, kept within 137.5 and 142.5.
        game.bars.addBars(new int[] {20}, new int[] {10}, new int[] {3}, new int[] {0});
        game.paddle.enableLaser();
        // The first FIRE launches the ball (it goes up and down at 112), the held one shoots.
        Phone.key(Play.fire());
        Play.hold(Play.fire());
        Phone.tick(1);
        Play.release(Play.fire());
        assertEquals(2, game.shots.spriteCount);
        Phone.tick(25);
        assertEquals(0, cells[5][6]);
        assertEquals("stopped by the bar", Play.BRICK, cells[2][9]);
        assertEquals(0, game.shots.spriteCount);

        // The sliding bar on row 2 from column 15 going left, as a level's three bytes set it.
        game = Play.clearField(Play.newGame());
        cells = game.board.cells;
        game.slidingBar.start(2, 15, -1);
        // Multi-hit bricks (Board.tileValues 70) on its row; its switch (value 1, tileValues
        // 23) over the ball.
        cells[2][12] = 32133190;
        cells[2][4] = 32133190;
        cells[10][8] = 98783255;
        Phone.tick(30);
        assertEquals(32133190, cells[2][12]);
        Phone.key(Play.fire());
        Play.tickUntilEmpty(game, 8, 10, 20);
        assertEquals(0, cells[10][8]);
        Play.tickUntilEmpty(game, 4, 2, 120);
        assertEquals(0, cells[2][12]);
        assertEquals(0, cells[2][4]);
    }

    @Test
    public void clearedLevelSavesAndLeadsOn() throws Exception {
        GameScreen game = Play.newGame();
        SaveData save = Phone.canvas.saveData;
        for (int level = 1; level <= 2; ++level) {
            // One brick left to clear (Board.tileValues 7), over the ball.
            byte[] board = new byte[256];
            board[5 * 16 + 8] = 7;
            Play.clearField(game).board.loadLevel(board);
            Phone.key(Play.fire());
            for (int i = 0; i < 40 && game.state != 3; ++i) {
                Phone.tick(1);
            }
            assertEquals(3, game.state);
            assertEquals(Play.score(game), save.getSavedScore(0));
            assertEquals(Play.lives(game), save.getSavedLives(0));
            Phone.tick(75);
            if (level == 1) {
                // The saved rank is the next level minus 2.
                assertEquals(0, save.getRank(0));
                assertEquals(1, game.state);
                assertEquals(LEVEL2_GATE, game.board.cells[1][1]);
            }
        }
        assertTrue(save.isCompleted(0));
        assertEquals(-1, save.getRank(0));
        Phone.tick(1);
        assertSame(Phone.canvas.menu, Phone.canvas.current);
    }

    @Test
    public void lostBallCostsLifeAndGameOverKeepsHighScore() throws Exception {
        GameScreen game = Play.clearField(Play.newGame());
        SaveData save = Phone.canvas.saveData;
        Paddle paddle = game.paddle;
        int lives = Play.lives(game);
        for (int round = 0; round < 2; ++round) {
            Phone.key(Play.fire());
            // The ball sent down at 20 units, wide of the paddle (88 to 136).
            Projectile2 ball = Play.ball(game);
            ball.reset(20 * Play.UNIT, 180 * Play.UNIT, 0, Play.UNIT, ball.speed);
            for (int i = 0; i < 20 && game.balls.spriteCount > 0; ++i) {
                Phone.tick(1);
            }
            assertFalse(paddle.active);
            if (round == 0) {
                Phone.tick(10);
                assertEquals(lives - 1, Play.lives(game));
                assertEquals(1, game.balls.spriteCount);
                assertTrue(paddle.active);
                // The last life, with a score over the table's best.
                game.addLives(1 - Play.lives(game));
                game.addScore(save.getScore(0, 0) + 1);
            }
        }
        int best = save.getScore(0, 0);
        Phone.tick(10);
        assertEquals(4, game.state);
        assertEquals(0, game.balls.spriteCount);
        assertEquals(Play.score(game), save.getScore(0, 0));
        assertEquals(best, save.getScore(0, 1));
        Phone.tick(76);
        assertSame(Phone.canvas.menu, Phone.canvas.current);
    }

    @Test
    public void pauseMenuRowsTogglesContinueAndQuit() throws Exception {
        GameScreen game = Play.newGame();
        SaveData save = Phone.canvas.saveData;
        int down = Phone.code(Canvas.DOWN);
        Phone.key(Play.fire());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(5, game.state);
        Projectile2 ball = Play.ball(game);
        int y = ball.y;
        Phone.tick(3);
        assertEquals("the world stands still", y, ball.y);

        boolean music = save.isMusic();
        boolean sound = save.isSound();
        // Row 0 music, row 1 sound, row 2 continue.
        Phone.key(Play.fire());
        assertEquals(!music, save.isMusic());
        assertEquals(sound, save.isSound());
        Phone.key(down);
        Phone.key(Play.fire());
        assertEquals(!sound, save.isSound());
        Phone.key(down);
        Phone.key(Play.fire());
        assertEquals(2, game.state);
        Phone.tick(1);
        assertTrue(ball.y != y);

        // Up from row 0 wraps to row 3, quit.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.code(Canvas.UP));
        Phone.key(Play.fire());
        Phone.tick(1);
        assertSame(Phone.canvas.menu, Phone.canvas.current);
    }

    @Test
    public void keyCodeClearsLevel() throws Exception {
        GameScreen game = Play.newGame();
        // '#' first empties the key buffer, then 1379*#.
        int[] keys = {Canvas.KEY_POUND, Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9,
            Canvas.KEY_STAR, Canvas.KEY_POUND};
        for (int i = 0; i < keys.length; ++i) {
            Phone.key(keys[i]);
        }
        assertEquals(0, Phone.canvas.saveData.getRank(0));
        assertEquals(1, game.state);
        assertEquals(LEVEL2_GATE, game.board.cells[1][1]);
    }
}
