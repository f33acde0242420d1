package app.game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

/** Starts games as the menu does and reads what GameScreen keeps private (score, lives). */
final class Play {

    /** 1.0 and 14.0 (one cell) in 16.16. */
    static final int UNIT = 65536;
    static final int CELL = 917504;
    /** Board.tileValues 7: a plain brick (kind 5, must clear). */
    static final int BRICK = 31805447;

    /** A new game from the menu's first row: level 1 in its intro (state 1). */
    static GameScreen newGame() throws Exception {
        MainCanvas canvas = Phone.start();
        if (canvas.game != null && canvas.current == canvas.game) {
            canvas.requestState(6);
            Phone.tick(1);
        }
        Phone.toMenu();
        Phone.key(Phone.code(Canvas.FIRE));
        // The menu asks for state 4 in its update; the next tick starts the game.
        Phone.tick(1);
        return canvas.game;
    }

    /** Empties the board and takes away the level's runners and bars, for a test's own layout. */
    static GameScreen clearField(GameScreen game) {
        for (int row = 0; row < 16; ++row) {
            for (int col = 0; col < 16; ++col) {
                game.board.cells[row][col] = 0;
            }
        }
        game.runners.recycleAll();
        game.bars.recycleAll();
        return game;
    }

    static Projectile2 ball(GameScreen game) {
        return (Projectile2) game.balls.sprites[0];
    }

    static int fire() {
        return Phone.code(Canvas.FIRE);
    }

    /** Presses and keeps holding (MainCanvas hands keyPressed to the screen's onKeyReleased). */
    static void hold(int code) {
        Phone.canvas.keyPressed(code);
    }

    static void release(int code) {
        Phone.canvas.keyReleased(code);
    }

    /** Ticks until the cell is empty, at most max ticks. */
    static void tickUntilEmpty(GameScreen game, int col, int row, int max) {
        for (int i = 0; i < max && game.board.cells[row][col] != 0; ++i) {
            Phone.tick(1);
        }
    }

    static int score(GameScreen game) throws Exception {
        return read(game, "score");
    }

    static int lives(GameScreen game) throws Exception {
        return read(game, "lives");
    }

    private static int read(GameScreen game, String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(game);
    }
}
