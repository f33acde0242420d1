package app.game;

/**
 * Sprite that, on collision, runs one of several game actions and adds to
 * the score.
 */
public final class ActionSprite extends Actor {

    /** Integer motion delta (velX += dx, velY += dy per frame). */
    int dx, dy;

    /** Sprite type; type 1 only awards the larger score and runs no action. */
    int type;

    /** Index of the action run in {@link #onHit}. */
    int action;

    /** Back-reference to the owning sprite layer for removal. */
    public SpriteLayer owner;

    /**
     * Constructs an action sprite within the specified layer.
     *
     * @param layer	the parent action layer
     */
    public ActionSprite(final SpriteLayer layer) {
        this.owner = layer;
    }

    /**
     * Spawns the sprite at the specified position with given velocity and
     * per-frame acceleration (dx, dy added each frame).
     */
    public final void setup(final int spawnX, final int spawnY, final int velocityX,
                            final int velocityY, final int accelX,
                            final int accelY, final int deltaX,
                            final int deltaY, final int opcode,
                            final int paramValue) {
        super.init(spawnX, spawnY, velocityX, velocityY, accelX, accelY);
        this.dx = deltaX;
        this.dy = deltaY;
        this.type = opcode;
        this.action = paramValue;
    }

    /**
     * Applies acceleration increments to the velocity each frame.
     */
    public final void step() {
        // dx and dy are added on top of the acceleration passed to init().
        this.velX += this.dx;
        this.velY += this.dy;
    }

    /**
     * Runs the action of the colliding sprite (or awards the larger score for
     * type 1), notifies the sound owner, adds the score and releases this
     * sprite.
     */
    public final void onHit(final CollisionResolver info) {
        // The type and action come from info.subject, not from this sprite. A subject that is not
        // an ActionSprite throws ClassCastException.
        final ActionSprite spr = (ActionSprite) info.subject;
        int score;

        final GameScreen game = this.owner.game;
        if (spr.type == 1) {
            score = 1000;
        } else {
            score = 250;
            // An action outside 0..10 runs nothing but still scores 250.
            switch (spr.action) {
                case 0:
                    game.balls.changeSpeed(-1);
                    break;
                case 1:
                    game.balls.changeSpeed(1);
                    break;
                case 2:
                    game.paddle.widen();
                    break;
                case 3:
                    game.paddle.narrow();
                    break;
                case 4:
                    game.paddle.enableLaser();
                    break;
                case 5:
                    game.paddle.addLife();
                    break;
                case 6:
                    game.paddle.setSticky(true);
                    break;
                case 7:
                    game.bats.spawnRandomBats();
                    break;
                case 8:
                    game.balls.spawnWave();
                    break;
                case 9:
                    game.fireballs.start();
                    break;
                case 10:
                    game.bombs.start();
                    break;
            }
        }
        game.soundOwner.play(7, false);
        game.addScore(score);
        // This sprite is released, not the subject.
        this.owner.release(this);
    }
}
