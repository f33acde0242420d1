package app.game;

public final class Bar extends Actor {

    public int minX;
    public int maxX;

    /**
     * Grid coordinates are in 7-unit steps. minX and maxX confine the centre to param3 cells of 14
     * units, less the bar's full 37-unit width.
     */
    public final void reset(int param1, int param2, int param3, int param4) {
        super.init(param1 * 458752, param2 * 458752, 1212416, 360448, Tables.offsets[param4], 0);
        this.minX = (param1 - param3) * 458752 + 1212416;
        this.maxX = this.minX + param3 * 917504 - 2424832;
    }

}
