/*
 * Checks that LcgRandom gives exactly the values of java.util.Random from the same seed. It calls
 * next(bits) and nextInt(bound) alternately on both generators, so their shared state must stay in
 * step draw for draw.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class LcgRandomTest {

    /** Opens java.util.Random's protected next(bits). */
    private static final class Reference extends Random {
        Reference(long seed) {
            super(seed);
        }

        int bits(int n) {
            return this.next(n);
        }
    }

    @Test
    public void matchesJavaUtilRandomDrawForDraw() {
        // 2^30 + 1 rejects about half of all draws, so the retry loop runs often.
        int[] bounds = {1, 16, 1 << 30, 7, 100, (1 << 30) + 1};
        long[] seeds = {0L, 42L, -123456789012345L};
        for (int s = 0; s < seeds.length; ++s) {
            LcgRandom lcg = new LcgRandom(seeds[s]);
            Reference ref = new Reference(seeds[s]);
            for (int i = 0; i < 300; ++i) {
                // Widths cycle 1 through 32: i = 0 asks for 1 bit, i = 31 for 32, and i = 32 for 1
                // again.
                int bits = 1 + i % 32;
                assertEquals("next(" + bits + ")", ref.bits(bits), lcg.next(bits));
                int bound = bounds[i % bounds.length];
                assertEquals("nextInt(" + bound + ")", ref.nextInt(bound), lcg.nextInt(bound));
            }
        }
    }
}
