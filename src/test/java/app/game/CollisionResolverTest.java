package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CollisionResolverTest {

    /** Solid bit 22 with kind 1, and kind 8 (a coin). */
    private static final int SOLID = 4194304 | 65536;
    private static final int COIN = 4194304 | 524288;

    /** Half-size half, at (x, y) on the previous tick, moved by one tick of (velX, velY). */
    private static Actor actor(int x, int y, int half, int velX, int velY) {
        Actor a = new Actor();
        a.init(x, y, half, half, velX, velY);
        a.move(65536);
        return a;
    }

    private static CollisionResolver hit(int normalX, int normalY, int offset, int hitCell) {
        CollisionResolver h = new CollisionResolver();
        h.normalX = normalX;
        h.normalY = normalY;
        // The offset lies along the face, as checkBox leaves it.
        if (normalX != 0) {
            h.offsetY = offset;
        } else {
            h.offsetX = offset;
        }
        h.hitCell = hitCell;
        h.depth = 32768;
        return h;
    }

    @Test
    public void sweptBoxBetweenActors() {
        CollisionResolver c = new CollisionResolver();
        // Other box at 8.0 with half-size 2.0; ours has half-size 1.0.
        Actor wall = actor(524288, 0, 131072, 0, 0);

        // From x 0.0 (y 1.0) 10.0 to the right: the grown box starts at 5.0, so entry is at 0.5.
        assertTrue(c.checkSprite(actor(0, 65536, 65536, 655360, 0), wall, 1));
        assertEquals(32768, c.depth);
        assertEquals(-1, c.normalX);
        assertEquals(0, c.normalY);
        assertEquals(65536, c.offsetY);

        // Touching at the previous positions (5.0 apart is 3.0 = 1.0 + 2.0) is not reported.
        assertFalse(c.checkSprite(actor(327680, 0, 65536, 655360, 0), wall, 1));
        // Sliding along the face at y 3.0 passes beside.
        assertFalse(c.checkSprite(actor(0, 196608, 65536, 1048576, 0), wall, 1));

        // From 10 raw units above the grown top: 25 raw units down enter at 0.4, 24 count as
        // no motion.
        assertTrue(c.checkSprite(actor(524288, -196618, 65536, 0, 25), wall, 1));
        assertEquals(26214, c.depth);
        assertEquals(0, c.normalX);
        assertEquals(-1, c.normalY);
        assertFalse(c.checkSprite(actor(524288, -196618, 65536, 0, 24), wall, 1));
        // The same on x, from the left.
        assertTrue(c.checkSprite(actor(327670, 0, 65536, 25, 0), wall, 1));
        assertFalse(c.checkSprite(actor(327670, 0, 65536, 24, 0), wall, 1));
    }

    @Test
    public void wallPlanesAndPhaseOneImpulse() {
        CollisionResolver c = new CollisionResolver();
        // Half-size 1.0 at x 2.0 moving -4.0: 1.0 of gap in 4.0 of travel is 0.25.
        Actor a = actor(131072, 3276800, 65536, -262144, 131072);
        assertTrue(c.checkDirection(a, 0));
        assertEquals(16384, c.depth);
        assertEquals(1, c.normalX);
        assertEquals(0, c.normalY);
        // Twice the speed along the normal only; velY 2.0 gives nothing.
        assertTrue(c.resolve());
        assertEquals(524288, c.impulseX);
        assertEquals(0, c.impulseY);
        assertFalse(c.active);

        // Bottom plane at 196.0: y 193.0 moving 4.0 has 2.0 of gap.
        assertTrue(c.checkDirection(actor(3276800, 12648448, 65536, 0, 262144), 3));
        assertEquals(32768, c.depth);
        assertEquals(-1, c.normalY);
        // A gap equal to the travel still hits, a larger one does not.
        assertTrue(c.checkDirection(actor(196608, 3276800, 65536, -131072, 0), 0));
        assertEquals(65536, c.depth);
        assertFalse(c.checkDirection(actor(262144, 3276800, 65536, -131072, 0), 0));
        // Moving away from the right plane at 224.0.
        assertFalse(c.checkDirection(actor(14417920, 3276800, 65536, -262144, 0), 2));
    }

    @Test
    public void movingPairUsesRelativeMotion() {
        CollisionResolver c = new CollisionResolver();
        // 4.0 left against 2.0 right, 6.0 apart: 4.0 of gap in 6.0 of closing is 0.6667.
        Actor a = actor(393216, 0, 65536, -262144, 0);
        assertTrue(c.checkSprite(a, actor(0, 0, 65536, 131072, 0), 2));
        assertEquals(43690, c.depth);
        assertEquals(1, c.normalX);
        assertTrue(c.resolve());
        // |2 × -4.0 - 2.0| along normal +1.
        assertEquals(655360, c.impulseX);
        assertEquals(0, c.impulseY);
        assertTrue(c.active);
    }

    @Test
    public void scanGridTestsEachBlockOnce() {
        int[][] grid = new int[16][16];
        // A 28x14 block at cells (5, 5)-(6, 5): half-width 14.0 (bits 12-13 = 2), half-height 7.0
        // (bits 14-15 = 1); the right cell points one column left (bits 8-9).
        grid[5][5] = SOLID | 8192 | 16384;
        grid[5][6] = SOLID | 256;
        // A one-cell coin at (10, 5).
        grid[5][10] = COIN | 4096 | 16384;
        int[][] before = new int[16][];
        for (int i = 0; i < 16; ++i) {
            before[i] = (int[]) grid[i].clone();
        }
        CollisionResolver[] hits = {new CollisionResolver(), new CollisionResolver(), new CollisionResolver()};

        // Down 12.0 from y 60.0 over the seam at x 84.0; the block's top is at 70.0.
        Actor ball = actor(5505024, 3932160, 65536, 0, 786432);
        assertEquals(0, CollisionResolver.scanGrid(ball, grid, 16777216, hits, 0));
        assertEquals(1, CollisionResolver.scanGrid(ball, grid, 4194304, hits, 0));
        assertTrue(Arrays.deepEquals(before, grid));
        CollisionResolver h = hits[0];
        assertEquals(5, h.hitX);
        assertEquals(5, h.hitY);
        assertEquals(grid[5][5], h.hitCell);
        // The seam is the block's centre.
        assertEquals(0, h.offsetX);
        assertEquals(49152, h.depth);
        assertEquals(-1, h.normalY);
        assertTrue(h.resolve());
        assertEquals(-1572864, h.impulseY);

        // Up 12.0 from y 94.0 into the coin, whose bottom is at 84.0: entered, not bounced.
        Actor coinBall = actor(9633792, 6160384, 65536, 0, -786432);
        assertEquals(1, CollisionResolver.scanGrid(coinBall, grid, 4194304, hits, 0));
        assertEquals(2, hits[0].hitType);
        assertEquals(1, hits[0].normalY);
        assertFalse(hits[0].resolve());
    }

    @Test
    public void resolvePairPushesBackTheFartherSameAxisHit() {
        CollisionResolver[] pair = {hit(0, -1, 196608, SOLID), hit(0, -1, -327680, SOLID)};
        CollisionResolver.resolvePair(0, 2, pair);
        assertEquals(32768, pair[0].depth);
        assertEquals(Integer.MAX_VALUE, pair[1].depth);

        pair = new CollisionResolver[] {hit(1, 0, 327680, SOLID), hit(1, 0, 196608, SOLID)};
        CollisionResolver.resolvePair(0, 2, pair);
        assertEquals(Integer.MAX_VALUE, pair[0].depth);
        assertEquals(32768, pair[1].depth);

        // Mixed axes, or a coin in the pair, leave both.
        CollisionResolver[][] kept = {
            {hit(1, 0, 196608, SOLID), hit(0, -1, 327680, SOLID)},
            {hit(0, -1, 196608, SOLID), hit(0, -1, -327680, COIN)},
        };
        for (int i = 0; i < kept.length; ++i) {
            CollisionResolver.resolvePair(0, 2, kept[i]);
            assertEquals(32768, kept[i][0].depth);
            assertEquals(32768, kept[i][1].depth);
        }
    }
}
