/*
 * Produces pseudo-random ints with the same 48-bit linear congruential step, seed scrambling and
 * bound handling as java.util.Random.
 */
package app.game;

public final class LcgRandom {

   private long seed;

   public LcgRandom(long seed) {
      this.setSeed(seed);
   }

   private void setSeed(long param1) {
      this.seed = (param1 ^ 0x5DEECE66DL) & 0xFFFFFFFFFFFFL;
   }

   public final int next(int param1) {
      this.seed = this.seed * 0x5DEECE66DL + 0xBL & 0xFFFFFFFFFFFFL;
      return (int)(this.seed >>> 48 - param1);
   }

   /**
    * Power-of-two bounds take the high bits directly; other bounds redraw when the range would
    * overflow, keeping results uniform. nextInt(0) returns 0.
    */
   public final int nextInt(int param1) {
      if ((param1 & -param1) == param1) {
         return (int)((long)param1 * this.next(31) >> 31);
      } else {
         int bits, val;
         do {
            bits = this.next(31);
            val = bits % param1;
         } while (bits - val + (param1 - 1) < 0);

         return val;
      }
   }
}
