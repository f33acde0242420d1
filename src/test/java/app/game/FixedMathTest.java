package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {

    @Test
    public void mulAndDivKeepSignAndUse64Bits() {
        // 1.5 × -2.0 = -3.0, and -3.0 / 2.0 = -1.5.
        assertEquals(-196608, FixedMath.mulFixed(98304, -131072));
        assertEquals(-98304, FixedMath.divFixed(-196608, 131072));
        assertEquals(98304, FixedMath.divFixed(-196608, -131072));
        // 150.0 × 200.0 = 30000.0: the raw product needs more than 32 bits.
        assertEquals(30000 << 16, FixedMath.mulFixed(150 << 16, 200 << 16));
        // 20000.0 / -2.0 = -10000.0: the shifted numerator needs more than 32 bits.
        assertEquals(-10000 << 16, FixedMath.divFixed(20000 << 16, -131072));
        // 100.0 / 3.0 truncates to 33.33333.
        assertEquals(2184533, FixedMath.divFixed(100 << 16, 196608));
    }

    @Test
    public void sqrtIsWithinOneUnitUpTo4096() {
        // From 16 raw units (1/4096) to 4096.0, eight Newton steps land within one raw unit.
        for (long v = 16; v <= 4096L << 16; v = v * 3 / 2 + 1) {
            double exact = Math.sqrt(v / 65536.0) * 65536;
            assertEquals("sqrt " + v, exact, FixedMath.sqrtFixed((int) v), 1.0);
        }
        // Zero gives a small positive root, never 0: Displacement divides by it.
        assertEquals(128, FixedMath.sqrtFixed(0));
    }

    @Test
    public void sinAndCosFollowTheQuadrantsBothWays() {
        // The polynomial is off by at most 17 raw units (about 0.00026).
        int tolerance = 20;
        // PI/2, PI, 3PI/2 and 2PI are 102943, 205887, 308830 and 411774; each is checked one
        // unit either side, over three turns each way.
        int[] quarter = {0, 102943, 205887, 308830};
        for (int turn = -3; turn <= 2; ++turn) {
            for (int q = 0; q < 4; ++q) {
                for (int d = -1; d <= 1; ++d) {
                    int angle = turn * 411774 + quarter[q] + d;
                    double rad = angle / 65536.0;
                    assertEquals("sin " + angle, Math.sin(rad) * 65536, FixedMath.sinFixed(angle), tolerance);
                    assertEquals("cos " + angle, Math.cos(rad) * 65536, FixedMath.cosFixed(angle), tolerance);
                }
            }
        }
        // Between the boundaries, negative angles included.
        for (int angle = -1300000; angle <= 1300000; angle += 997) {
            double rad = angle / 65536.0;
            assertEquals("sin " + angle, Math.sin(rad) * 65536, FixedMath.sinFixed(angle), tolerance);
            assertEquals("cos " + angle, Math.cos(rad) * 65536, FixedMath.cosFixed(angle), tolerance);
        }
    }
}
