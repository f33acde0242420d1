package app.game;

/**
 * Fixed-point (Q16.16) math library for the game.
 *
 * <p>All multiplication and division operations use 64-bit intermediate
 * precision to avoid wrap-around.
 */
public final class FixedMath {

    /**
     * Multiplies two fixed-point values with full 32x32 -> 64-bit precision.
     *
     * @param a  first operand in Q16.16 format
     * @param b  second operand in Q16.16 format
     * @return the product in Q16.16 format
     */
    public static int mulFixed(final int a, final int b) {
        // For example, 1.5 × 2.0 is 98304 × 131072 = 12884901888, and >> 16 gives 196608, which is
        // 3.0.
        return (int) (((long) a * b) >> 16);
    }

    /**
     * Divides one fixed-point value by another with 64-bit intermediate precision.
     *
     * @param numerator    the dividend in Q16.16 format
     * @param divisor      the divisor in Q16.16 format (must not be zero)
     * @return the quotient in Q16.16 format
     */
    public static int divFixed(final int numerator, final int divisor) {
        // Dividing by zero throws ArithmeticException. For example, 1.0 / 2.0 is 2^48 / 131072 =
        // 2^31, and >> 16 gives 32768, which is 0.5.
        return (int) ((((long) numerator << 32) / divisor) >> 16);
    }

    /**
     * Computes the square root of a fixed-point value using 8 Newton-Raphson
     * iterations with 64-bit intermediate precision.
     *
     * <p>Standard Newton-Raphson for sqrt: {@code x = (x + S/x) / 2}
     * where {@code S} is the value to take the sqrt of.
     *
     * @param value  the value to take the square root of in Q16.16 format
     * @return the square root in Q16.16 format
     */
    public static int sqrtFixed(final int value) {
        // The first guess is (value + 1.0) / 2. An input of -1.0 makes it zero and the division
        // throws. An input of 0 gives 32768 >> 8 = 128 after the 8 halvings.
        int root = (value + 65536) >> 1;
        int i = 8;
        do {
            root = (int) ((root + ((((long) value << 32) / root) >> 16)) >> 1);
        } while (--i != 0);
        return root;
    }

    /**
     * Computes the sine of a fixed-point angle (in radians).
     *
     * <p>Reduces the angle to [0, PI/2] by symmetry and evaluates a
     * polynomial approximation.
     *
     * @param angle the angle in Q16.16 radians
     * @return the sine value in Q16.16 format
     */
    public static int sinFixed(final int angle) {
        // Going by cosFixed, 102943 is PI/2, so 205887, 308830 and 411774 are PI, 3PI/2 and 2PI.
        // Java's % keeps the sign of the dividend, so negative angles are flipped below.
        int a = angle % 411774;
        int sign = a < 0 ? 1 : 0;
        if (sign != 0) {
            a = -a;
        }

        // Reduce to [0, PI/2] using symmetry.
        if (a >= 102943) {
            if (a < 205887) {
                a = 205887 - a;
            }
            else if (a < 308830) {
                a -= 205887;
                sign ^= 1;
            }
            else {
                a = 411774 - a;
                sign ^= 1;
            }
        }
        // This evaluates a·(1 − 0.1660a² + 0.0076a⁴), where 10881/65536 ≈ 0.1660 and 498/65536 ≈
        // 0.0076.
        final int base = (int) (((long) a * a) >> 16);
        final int sinVal = (int) (((long) a * (65536L + (((base * (((base * 498L) >> 16)
                 - 10881L)) >> 16)))) >> 16);

        return (sign != 0) ? -sinVal : sinVal;
    }

    /**
     * Computes the cosine of a fixed-point angle (in radians).
     *
     * <p>Implements {@code cos(x) = sin(x + PI/2)} at Q16.16 precision.
     *
     * @param angle the angle in Q16.16 radians
     * @return the cosine value in Q16.16 format
     */
    public static int cosFixed(final int angle) {
        return sinFixed(angle + 102943);
    }
}
