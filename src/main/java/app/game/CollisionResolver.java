/*
 * Detects and answers contacts for moving actors in 16.16 fixed point, where 65536 is one unit.
 * Each instance is one hit record. checkDirection tests a playfield edge, checkSprite and
 * checkCatch sweep against another actor's box, and scanGrid fills successive records from grid
 * blocks and returns the new count. resolvePair can then demote one of two hits on parallel faces,
 * and resolve turns a record's normal into an impulse, so a record must be checked before it is
 * resolved.
 */
package app.game;

public final class CollisionResolver implements Tables {

    /**
     * Kind of contact: 0 actor box, 1 playfield edge, 2 grid block, 4 paddle catch.
     */
    public int hitType;
    /**
     * Chooses the branch in resolve: 1 bounces off a fixed surface, 2 off a moving actor, 4 runs
     * the paddle catch; any other value resolves to false.
     */
    public int phase;

    public Actor subject;
    public Actor other;

    public int hitX;
    public int hitY;
    public int hitCell;

    /**
     * Contact time as a 16.16 fraction of the step; checkSegment gives a negative value when the
     * edge already lay past the line.
     */
    public int depth;
    /**
     * Contact point relative to the other box's previous centre along the struck face: offsetY is
     * set for an x normal, offsetX for a y normal, and the other is 0.
     */
    public int offsetX;
    public int offsetY;

    public int normalX;
    public int normalY;
    public int impulseX;
    public int impulseY;

    public boolean active;

    /**
     * Four playfield edges, with point and normal sharing an index: 0 is x = 0 facing +x, 1 is y =
     * 0 facing +y, 2 is x = 224 units facing -x, 3 is y = 196 units facing -y.
     */
    private static final int[] dirOffsetX = {0, 0, 14680064, 0};
    private static final int[] dirOffsetY = {0, 0, 0, 12845056};

    private static final int[] dirNormalX = {1, 0, -1, 0};
    private static final int[] dirNormalY = {0, 1, 0, -1};

    public final boolean checkDirection(Actor param1, int param2) {
        this.subject = param1;
        this.phase = 1;
        this.hitType = 1;
        return this.checkSegment(param1, dirOffsetX[param2], dirOffsetY[param2], dirNormalX[param2], dirNormalY[param2]);
    }

    /**
     * param3 becomes the phase that resolve later switches on.
     */
    public final boolean checkSprite(Actor param1, Actor param2, int param3) {
        this.subject = param1;
        this.other = param2;
        this.phase = param3;
        this.hitType = 0;
        return this.checkBox(param1, param2.prevX, param2.prevY, param2.x, param2.y, param2.width, param2.height);
    }

    public final boolean checkCatch(Actor param1, Paddle param2, int param3) {
        this.subject = param1;
        this.other = param2;
        this.phase = param3;
        this.hitType = 4;
        return this.checkBox(param1, param2.prevX, param2.prevY, param2.x, param2.y, param2.width, param2.height);
    }

    /**
     * dot is the signed motion along the normal, so only motion against the normal can hit. dist
     * is how far the previous leading edge sat in front of the line, and depth = dist / limit is
     * the share of the step used. Example: line x = 0, normal (1, 0), half-width 5 units, prevX 8,
     * x 2: dot = -6, dist = 3 ≤ 6, depth = 0.5 (32768).
     */
    private boolean checkSegment(Actor param1, int param2, int param3, int param4, int param5) {
        int dot;
        if ((dot = param4 * (param1.x - param1.prevX) + param5 * (param1.y - param1.prevY)) >= 0) {
            return false;
        } else {
            int limit = dot * -1;
            int dist;
            if ((dist = param4 * (param1.prevX - (param2 + param4 * param1.width)) + param5 * (param1.prevY - (param3 + param5 * param1.height))) <= limit) {
                this.depth = FixedMath.divFixed(dist, limit);
                this.normalX = param4;
                this.normalY = param5;
                return true;
            }
        }

        return false;
    }

    /**
     * Sweeps param1 against a box centred at (param2, param3) moving to (param4, param5) with
     * half-sizes param6 and param7. Boxes already overlapping at their previous positions return
     * false, so only a new entry counts. Motion is taken relative to the other box, and that box
     * is grown by param1's half-size, so the test becomes a point crossing a rectangle with times
     * as 16.16 fractions of the step.
     */
    private boolean checkBox(Actor param1, int param2, int param3, int param4, int param5, int param6, int param7) {
        if (Math.abs(param1.prevX - param2) <= param1.width + param6 && Math.abs(param1.prevY - param3) <= param1.height + param7) {
            return false;
        } else {
            int startX = param1.prevX;
            int startY = param1.prevY;
            int dxDelta = param1.x - param1.prevX - (param4 - param2);
            int dyDelta = param1.y - param1.prevY - (param5 - param3);
            int minX = param2 - param6 - param1.width;
            int minY = param3 - param7 - param1.height;
            int maxX = param2 + param6 + param1.width;
            int maxY = param3 + param7 + param1.height;
            int enterT = 0;
            int exitT = 65536;
            int tA = 0;
            int dirX = 0;
            int dirY = 0;
            int tB;
            // Relative motion under 25 (about 0.0004 unit) counts as none on this axis; the point
            // must then already lie strictly inside the slab.
            if (Math.abs(dxDelta) < 25) {
                if (startX <= minX || startX >= maxX) {
                    return false;
                }
            } else {
                // Example: startX 0, relative move 20 units, walls at 15 and 25 give tA = 0.75 and
                // tB = 1.25, so dirX stays -1 and the box is entered at 0.75 of the step.
                tA = FixedMath.divFixed(minX - startX, dxDelta);
                tB = FixedMath.divFixed(maxX - startX, dxDelta);
                int swap;
                // Negative motion swaps the times and makes the normal +1, so the normal always
                // points back along the approach.
                if (tA > tB) {
                    swap = tB;
                    tB = tA;
                    tA = swap;
                    dirX = 1;
                } else {
                    dirX = -1;
                }

                if (0 > tB || tA > exitT) {
                    return false;
                }

                // An entry time before the step means the point was already inside this slab, so
                // this axis is not the face hit.
                if (tA < 0) {
                    dirX = 0;
                }

                enterT = Math.max(0, tA);
                exitT = Math.min(exitT, tB);
            }

            if (Math.abs(dyDelta) < 25) {
                if (startY <= minY || startY >= maxY) {
                    return false;
                }
            } else {
                // enterT is not raised to the y entry time: tA holds the y entry, or the x entry
                // when y has no motion, and is compared with enterT below.
                tA = FixedMath.divFixed(minY - startY, dyDelta);
                tB = FixedMath.divFixed(maxY - startY, dyDelta);
                int swap;
                if (tA > tB) {
                    swap = tB;
                    tB = tA;
                    tA = swap;
                    dirY = 1;
                } else {
                    dirY = -1;
                }

                if (enterT > tB || tA > exitT) {
                    return false;
                }

                if (tA < 0) {
                    dirY = 0;
                }
            }

            if (dirX == 0 && dirY == 0) {
                return false;
            } else {
                // With both axes entered, the later entry decides the face; equal times keep both
                // normals as a corner hit.
                if (dirX != 0 && dirY != 0) {
                    if (enterT > tA) {
                        dirY = 0;
                    } else if (enterT < tA) {
                        dirX = 0;
                    }
                }

                int posY = 0;
                if (dirX != 0) {
                    posY = param1.prevY - param3 + FixedMath.mulFixed(enterT, dyDelta);
                }

                int posX = 0;
                if (dirY != 0) {
                    posX = param1.prevX - param2 + FixedMath.mulFixed(tA, dxDelta);
                }

                this.depth = Math.max(enterT, tA);
                this.normalX = dirX;
                this.normalY = dirY;
                this.offsetX = posX;
                this.offsetY = posY;
                return true;
            }
        }
    }

    /**
     * Phase 1 adds twice the subject's speed along the normal, which reverses that velocity
     * component, and grid hits first need Board.canEnter. Phase 2 takes the magnitude after
     * subtracting the other actor's velocity and sets active.
     */
    public final boolean resolve() {
        switch (this.phase) {
            case 1:
                if (this.hitType == 2 && !Board.canEnter(this)) {
                    return false;
                }

                this.impulseX = this.normalX * Math.abs(this.subject.velX * 2);
                this.impulseY = this.normalY * Math.abs(this.subject.velY * 2);
                this.active = false;
                return true;
            case 2:
                this.impulseX = this.normalX * Math.abs(this.subject.velX * 2 - this.other.velX);
                this.impulseY = this.normalY * Math.abs(this.subject.velY * 2 - this.other.velY);
                this.active = true;
                return true;
            case 4:
                {
                Projectile2 projectile = (Projectile2) this.subject;
                Paddle paddle;
                // A sticky paddle counts down one per catch and stops being sticky when the count
                // reaches zero.
                if ((paddle = (Paddle) this.other).sticky) {
                    --paddle.cooldown;
                    if (paddle.cooldown == 0) {
                        paddle.setSticky(false);
                    }
                }

                // A top-face hit (normalY -1) within paddle.width less 3.5 units of centre, when
                // the paddle can launch, pins the projectile's y and attaches it; returning false
                // means no impulse.
                if (paddle.canLaunch() && this.normalY == -1 && Math.abs(this.offsetX) <= paddle.width - 229376) {
                    projectile.y = 13664256;
                    projectile.prevY = 13664256;
                    projectile.attachTo(paddle, true);
                    return false;
                } else {
                    int newVelX;
                    int newVelY;
                    if (this.normalY != 0) {
                        // The angle grows with the distance from the paddle centre to the strike
                        // point: offsetX times 51471 over paddle.width plus 3.5 units; the negated
                        // cosine makes the new vertical velocity negative.
                        int angle = FixedMath.divFixed(FixedMath.mulFixed(this.offsetX, 51471), paddle.width + 229376);
                        newVelX = FixedMath.mulFixed(projectile.speed, FixedMath.sinFixed(angle));
                        newVelY = -FixedMath.mulFixed(projectile.speed, FixedMath.cosFixed(angle));
                    } else {
                        int tint;
                        int dirSign;
                        // Side hit: the angle comes from normalX alone, and the sign of offsetY
                        // picks the vertical direction and the y to pin when the paddle outruns
                        // the new sideways speed in the same direction.
                        if (this.offsetY > 0) {
                            dirSign = 1;
                            tint = 14876671;
                        } else {
                            dirSign = -1;
                            tint = 13631489;
                        }

                        int baseVel = this.normalX * 51471;
                        newVelX = FixedMath.mulFixed(projectile.speed, FixedMath.sinFixed(baseVel));
                        newVelY = FixedMath.mulFixed(projectile.speed, FixedMath.cosFixed(baseVel)) * dirSign;
                        if (FixedMath.mulFixed(paddle.velX, newVelX) > 0 && Math.abs(paddle.velX) > Math.abs(newVelX)) {
                            projectile.y = tint;
                            projectile.prevY = tint;
                        }
                    }

                    // Impulse is the new velocity minus the current one.
                    this.impulseX = -projectile.velX + newVelX;
                    this.impulseY = -projectile.velY + newVelY;
                    this.active = false;
                    return true;
                }
                }
            default:
                return false;
        }
    }

    /**
     * Collects grid-block hits for param0 into param3 from index param4, testing only cells whose
     * bits meet mask param2, and returns the index after the last hit. The search box covers the
     * previous and current positions grown by the half-size; cells are 14 units in a 16 by 16
     * grid. param3 needs a record at param4 plus one per hit, since checkBox writes the slot even
     * on a miss.
     */
    public static int scanGrid(Actor param0, int[][] param1, int param2, CollisionResolver[] param3, int param4) {
        int minX, maxX, minY, maxY;
        if (param0.prevX <= param0.x) {
            minX = param0.prevX - param0.width;
            maxX = param0.x + param0.width;
        } else {
            minX = param0.x - param0.width;
            maxX = param0.prevX + param0.width;
        }

        if (param0.prevY <= param0.y) {
            minY = param0.prevY - param0.height;
            maxY = param0.y + param0.height;
        } else {
            minY = param0.y - param0.height;
            maxY = param0.prevY + param0.height;
        }

        if (minX < 14680064 && maxX > 0 && minY < 14680064 && maxY > 0) {
            // One unit is taken off the low edges before dividing, so a box touching a cell border
            // also scans the cell before it; high edges clamp to 15.
            int colMin = minX < 0 ? 0 : (minX - 65536) / 917504;
            int colMax = maxX >= 14680064 ? 15 : maxX / 917504;
            int rowMin = minY < 0 ? 0 : (minY - 65536) / 917504;
            int rowMax = maxY >= 14680064 ? 15 : maxY / 917504;

            for (int row = rowMin; row <= rowMax; ++row) {
                for (int col = colMin; col <= colMax; ++col) {
                    int cell;
                    if (((cell = param1[row][col]) & param2) != 0) {
                        // Bits 8-9 give how many columns and bit 10 how many rows back the block's
                        // source cell lies, so every cell of a block reaches the same source.
                        // Example: column 5 with bits 8-9 equal to 1 has its source at column 4.
                        int srcCol = col - ((cell & 768) >> 8);
                        int srcRow = row - ((cell & 1024) >> 10);
                        int srcCell;
                        if (((srcCell = param1[srcRow][srcCol]) & 1073741824) == 0) {
                            // Bits 12-13 times 7 units give the half-width, bits 14-15 plus one
                            // times 3.5 units the half-height, and bit 11 shifts the block down 7
                            // units. left and right hold the block's centre x and y, passed as
                            // both positions of a still box.
                            int width = ((srcCell & 12288) >> 12) * 458752;
                            int height = (((srcCell & 0xC000) >> 14) + 1) * 229376;
                            int offsetRow = ((srcCell & 2048) >> 11) * 458752;
                            int left = (srcCol * 917504) + width;
                            int right = (srcRow * 917504) + height + offsetRow;

                            CollisionResolver hit;
                            if ((hit = param3[param4]).checkBox(param0, left, right, left, right, width, height)) {
                                ++param4;
                                hit.hitX = srcCol;
                                hit.hitY = srcRow;
                                hit.hitCell = srcCell;
                                hit.hitType = 2;
                                hit.subject = param0;
                                hit.phase = 1;
                            }
                        }

                        // mark the source cell visited so a multi-cell block is tested only once
                        if (srcCol >= colMin && srcRow >= rowMin) {
                            param1[srcRow][srcCol] |= 1073741824;
                        }
                    }
                }
            }

            // Clears bit 30 across the scanned range so the next scan starts unmarked.
            for (int row = rowMin; row <= rowMax; ++row) {
                for (int col = colMin; col <= colMax; ++col) {
                    param1[row][col] &= -1073741825;
                }
            }

            return param4;
        } else {
            return param4;
        }
    }

    /**
     * Among hits param0 to param1, exactly two x normals and no y normals, or the reverse, makes
     * it compare the first two records. If Board.canEnter allows both, the one whose contact point
     * lies farther from its block's centre along the face gets depth Integer.MAX_VALUE; equal
     * distances change nothing.
     */
    public static void resolvePair(int param0, int param1, CollisionResolver[] param2) {
        if (param1 - param0 > 1) {
            int normalXCount = 0;
            int normalYCount = 0;

            for (int idx = param0; idx < param1; ++idx) {
                CollisionResolver hit;
                if ((hit = param2[idx]).normalX != 0) {
                    ++normalXCount;
                }

                if (hit.normalY != 0) {
                    ++normalYCount;
                }
            }

            if (normalXCount == 2 && normalYCount == 0 || normalXCount == 0 && normalYCount == 2) {
                CollisionResolver first = param2[param0];
                CollisionResolver second = param2[param0 + 1];
                if (!Board.canEnter(first) || !Board.canEnter(second)) {
                    return;
                }

                int absFirst = Math.abs(normalYCount == 0 ? first.offsetY : first.offsetX);
                int absSecond = Math.abs(normalYCount == 0 ? second.offsetY : second.offsetX);
                if (absFirst > absSecond) {
                    first.depth = Integer.MAX_VALUE;
                } else if (absFirst < absSecond) {
                    second.depth = Integer.MAX_VALUE;
                }
            }

        }
    }
}
