// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Climate (the real one can't be had here).
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    /** The seeded noise behind the plain terrain and the default biome regions. */
    public static final class Sampler {
        private final long seed;

        public Sampler(long seed) {
            this.seed = seed;
        }

        /** The y of the top solid block of the column: rolling hills around sea level. */
        public int height(int x, int z) {
            return (int) Math.floor(66 + 14 * noise(x, z, 40, 1) + 5 * noise(x, z, 20, 2));
        }

        /** A well mixed hash of two ints and the seed. */
        public long hash(int a, int b) {
            long h = seed ^ (a * 0x9E3779B97F4A7C15L) ^ (b * 0xC2B2AE3D27D4EB4FL);
            h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
            h = (h ^ (h >>> 29)) * 0x94D049BB133111EBL;
            return h ^ (h >>> 32);
        }

        // Value noise in [-1, 1]: smoothly blended random values on a grid of the given scale.
        private double noise(int x, int z, int scale, int salt) {
            int gx = Math.floorDiv(x, scale);
            int gz = Math.floorDiv(z, scale);
            double fx = smooth((x - gx * (double) scale) / scale);
            double fz = smooth((z - gz * (double) scale) / scale);
            double a = corner(gx, gz, salt) + (corner(gx + 1, gz, salt) - corner(gx, gz, salt)) * fx;
            double b = corner(gx, gz + 1, salt) + (corner(gx + 1, gz + 1, salt) - corner(gx, gz + 1, salt)) * fx;
            return a + (b - a) * fz;
        }

        private double corner(int gx, int gz, int salt) {
            return (hash(gx * 31 + salt, gz) >>> 11) / (double) (1L << 52) - 1.0;
        }

        private static double smooth(double t) {
            return t * t * (3 - 2 * t);
        }
    }
}
