/*
 * Moves an actor through states: 0 checks for support below, 1 falls with gravity, 2 rides another
 * Runner, and 4 counts down after a catch until the owner layer releases it. onHit drives the
 * changes from collision records, while pairWith and releasePartner link a rider to the Runner
 * below it.
 */
package app.game;

public final class Runner extends Actor {

    public int state;
    private int gridCol;
    private int gridRow;
    private int span;
    private Runner target;
    private Runner partner;

    public int counter;

    public boolean reversed;

    public SpriteLayer owner;

    public Runner(SpriteLayer owner) {
        this.owner = owner;
    }

    public final void place(int param1, int param2, boolean param3) {
        // Coordinates are in 7-unit steps; computeGrid reads the x and y that init sets, so it
        // must come after.
        super.init(param1 * 458752, param2 * 458752, 458752, 458752, 0, 0);
        this.reversed = param3;
        this.partner = null;
        this.target = null;
        this.state = 0;
        this.computeGrid();
    }

    public final void step() {
        switch (this.state) {
            case 0:
                this.state = 1;
                int[][] grid = this.owner.grid;

                // Stays in state 0 if any of the span cells under it is pushable; otherwise it
                // starts falling.
                for (int i = 0; i < this.span; ++i) {
                    if (Board.isPushable(grid[this.gridRow >> 1][(this.gridCol >> 1) + i], this.gridRow)) {
                        this.state = 0;
                        break;
                    }
                }
                break;
            case 1:
                // Each step adds a quarter unit (16384) to the fall speed.
                this.velY += 16384;
                break;
            case 2:
                {
                this.velY = this.target.velY;
                break;
                }
            case 4:
                // The counter starts at 4, so release comes three steps after the catch.
                this.counter--;
                if (this.counter == 1) {
                    this.owner.release(this);
                }
                break;
        }

    }

    /**
     * A rider takes its position from its target instead of its velocity.
     */
    public final void move(int param1) {
        if (this.state == 2) {
            this.snapToTarget();
        } else {
            super.move(param1);
        }
    }

    public final void interpolate(int param1) {
        if (this.state == 2) {
            this.snapToTarget();
        } else {
            super.interpolate(param1);
        }
    }

    public final void onHit(CollisionResolver param1) {
        // Landing while falling snaps y one 7-unit step above the grid row and stops.
        if (param1.hitType == 2) {
            if (this.state == 1) {
                this.computeGrid();
                this.prevY = this.y = this.gridRow * 458752 - 458752;
                this.state = 0;
                this.velY = 0;
            }

        } else if (param1.hitType == 4) {
            // A catch scores 500 if reversed, else 250, and drops any rider.
            this.owner.game.addScore(this.reversed ? 500 : 250);
            this.owner.game.soundOwner.play(7, false);
            this.counter = 4;
            this.releasePartner();
            this.active = false;
            this.state = 4;
            this.velY = 0;
        } else {
            // Only the record's subject starts riding the other Runner.
            if (this.equals(param1.subject)) {
                this.pairWith((Runner)param1.other);
                this.snapToTarget();
            }

        }
    }

    private void snapToTarget() {
        this.prevY = this.y = this.target.y - 917504;
    }

    public final void releasePartner() {
        if (this.partner != null) {
            this.partner.state = 1;
        }
    }

    public final void pairWith(Runner param1) {
        this.target = param1;
        param1.partner = this;
        this.state = 2;
        this.velY = 0;
    }

    /**
     * Example: x of 21 units gives gridCol 2 and span 1; odd columns span 2. The extra unit rounds
     * y up: y of 7 units gives (7 + 7 + 1) / 7 = 2.
     */
    private void computeGrid() {
        this.gridCol = (this.x - 458752) / 458752;
        this.span = (this.gridCol & 1) + 1;
        this.gridRow = (this.y + 458752 + 65536) / 458752;
    }
}
