/*
 * Gives non-negative pseudo-random ints from one shared Random.
 */
package unnamed;

import java.util.Random;

final class Randoms {

    private static final Random RANDOM = new Random();

    /**
     * A non-negative pseudo-random int.
     */
    static int next() {
        // The mask clears the sign bit, so -1 becomes 2147483647 and the result lies between 0 and
        // 2^31-1.
        return RANDOM.nextInt() & 0x7fffffff;
    }
}
