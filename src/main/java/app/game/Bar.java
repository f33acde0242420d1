package app.game;

public final class Bar extends Actor {

    public int minX;
    public int maxX;

    /**
     * Grid coordinates are in 7-unit steps. minX and maxX confine the centre to span cells of 14
     * units, less the bar's full 37-unit width.
     */
    public final void reset(int col, int row, int span, int speed) {
        super.init(col * 458752, row * 458752, 1212416, 360448, Tables.offsets[speed], 0);
        this.minX = (col - span) * 458752 + 1212416;
        this.maxX = this.minX + span * 917504 - 2424832;
    }

}
