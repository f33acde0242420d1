/*
 * Shared constant tables in 16.16 fixed point, where 65536 is one unit, available to every class
 * implementing this interface.
 */
package app.game;

public interface Tables {

    /**
     * The paddle's half-height, 5.5 units, then its narrow, normal and wide half-widths: 17, 24 and
     * 29 units.
     */
    int[] paddleSizes = {360448, 1114112, 1572864, 1900544};
    /**
     * Four to eight units in one-unit steps.
     */
    int[] speedSteps = {262144, 327680, 393216, 458752, 524288};

    /**
     * Eight directions clockwise on screen from straight up, each about 4 units long; diagonals
     * use 185364 on both axes.
     */
    int[] dirDx = {0, 185364, 262144, 185364, 0, -185364, -262144, -185364};
    int[] dirDy = {-262144, -185364, 0, 185364, 262144, 185364, 0, -185364};

    /**
     * One to three units; Bar.reset passes offsets[speed] to init, so speed must be 0 to 2.
     */
    int[] offsets = {65536, 131072, 196608};

    int[] frameDurations = initFrameDurations();

    int[] frameIdsA = {37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 22, 49, 0, 0, 0, 0, 0, 23};
    int[] frameIdsB = {22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 21, 38, 14, 14, 14, 14, 14, 14};
    int[] frameIdsC = {22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 28, 11, 14, 14, 14, 14, 14, 14};

    /**
     * Interface fields initialise in order, so frameDurations exists here and frameCount is 19,
     * also the length of frameIdsA, frameIdsB, frameIdsC and tileTypes.
     */
    int frameCount = Tables.frameDurations.length;

    byte[][] tileCodes = {
        {0, -128, -127, 0, 0, -128, -127, 0, 0, 0, -128, -127, 0, 0, -128, -127, 0, 0},
        {0, -126, -125, 0, 0, -126, -125, 0, 0, 0, -126, -125, 0, 0, -126, -125, 0, 0},
        {38, 39, 38, 39, 38, 39, 38, 39, 38, 39, 38, 39, 38, 39, 38, 39, 38, 39},
        {73, 74, 75, 8, 73, 74, 75, 8, 73, 74, 75, 8, 73, 74, 75, 8, 73, 74}
    };

    int[] tileTypes = {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2, 3};

    /**
     * These eight tables have 16 entries each, one per index.
     */
    int[] spriteXs = {0, 23, 48, 71, 94, 117, 166, 191, 213, 235, 138, 258, 286, 313, 336, 336};
    int[] rowSpans = {2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1};
    int[] spriteYs = {0, 0, 0, 32, 32, 32, 92, 120, 148, 176, 64, 232, 204, 260, 288, 300};

    int[] widths = {16, 16, 16, 16, 16, 16, 14, 14, 14, 14, 14, 14, 14, 14, 6, 6};
    int[] heights = {25, 25, 25, 25, 25, 25, 25, 22, 22, 22, 28, 27, 27, 22, 47, 47};

    int[] textVariants = {1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 0, 0, 1, 1, 1};
    int[] textBaselines = {17, 17, 17, 17, 17, 17, 17, 15, 15, 15, 19, 17, 17, 16, 28, 28};
    int[] flagsC = {1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1};

    static int[] initFrameDurations() {
        return new int[]{44, 66, 132, 176, 22, 0, 220, 198, 88, 154, 110, 292, 242, 182, 140, 154, 168, 196, 334};
    }

}
