// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource (the real one can't be had here).
package net.minecraft.util;

import java.util.Random;

/**
 * Only three of the game's methods; nextFloat and nextBoolean are absent.
 */
public interface RandomSource {
    int nextInt(int bound);

    long nextLong();

    double nextDouble();

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }
        };
    }
}
