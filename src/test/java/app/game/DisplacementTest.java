/*
 * Tests how Displacement turns one step's pushes into velocity. tryBegin opens a step, accumulate
 * gathers pushes during it, and apply adds them to velX and velY. A shift value nudges small
 * horizontal speeds, and a clamping push rescales the velocity to limit.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DisplacementTest {

    /**
     * Builds a Displacement at the origin with half-size 1.0 (65536) and the given velocity.
     */
    private static Displacement moving(int velX, int velY) {
        Displacement d = new Displacement();
        d.init(0, 0, 65536, 65536, velX, velY);
        return d;
    }

    @Test
    public void tryBeginOpensOnceUntilApply() {
        Displacement d = moving(0, 0);
        assertTrue(d.tryBegin());
        assertFalse(d.tryBegin());
        d.apply();
        assertTrue(d.tryBegin());
    }

    @Test
    public void applyAddsTheExtremePushPerAxis() {
        // velX 10.0 takes x pushes -3, -5 and +2 as -5 + 2; velY takes +1, +4 and -2 as -2 + 4.
        Displacement d = moving(655360, 0);
        d.tryBegin();
        d.accumulate(-196608, 65536, false);
        d.accumulate(-327680, 262144, false);
        d.accumulate(131072, -131072, false);
        d.apply();
        assertEquals(458752, d.velX);
        assertEquals(131072, d.velY);
        // A new step starts from zero pushes.
        d.tryBegin();
        d.accumulate(65536, 0, false);
        d.apply();
        // 7.0 (458752) plus the single push of 1.0 gives 8.0 (524288).
        assertEquals(524288, d.velX);
    }

    @Test
    public void shiftNudgesOnlySmallHorizontalSpeedsForOneStep() {
        // Raw units: speeds under 5000 (about 0.076) move away from zero by shift.
        Displacement d = moving(-1000, 0);
        d.tryBegin();
        d.shift = 3000;
        d.apply();
        assertEquals(-4000, d.velX);
        // A second apply without a new tryBegin leaves velX at -4000, so the shift counts for one
        // step only.
        d.apply();
        assertEquals(-4000, d.velX);

        d = moving(0, 0);
        d.tryBegin();
        d.shift = 3000;
        d.apply();
        // Zero speed moves toward positive, to 3000.
        assertEquals(3000, d.velX);

        d = moving(5000, 0);
        d.tryBegin();
        d.shift = 3000;
        d.apply();
        // 5000 is not under the threshold, so it is left as it is.
        assertEquals(5000, d.velX);
    }

    @Test
    public void clampRescalesToLimit() {
        // (3.0, 4.0) has length 5.0; with limit 10.0 it becomes (6.0, 8.0).
        Displacement d = moving(196608, 262144);
        d.limit = 655360;
        d.tryBegin();
        d.accumulate(0, 0, true);
        d.accumulate(0, 0, false);
        d.apply();
        // The delta of 2 raw units allows for rounding in the length, since sqrtFixed is only
        // accurate to within one unit.
        assertEquals(393216, d.velX, 2);
        assertEquals(524288, d.velY, 2);
        // The next step has no clamping push, so 6.0 + 1.0 stays 7.0.
        d.tryBegin();
        d.accumulate(65536, 0, false);
        d.apply();
        assertEquals(458752, d.velX, 2);
    }
}
