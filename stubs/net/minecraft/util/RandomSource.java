// Stand-in for Minecraft's RandomSource: a seeded random number source.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    /** Host: every unseeded source draws its seed from here, so a run is repeatable from the world seed. */
    private static final Random SEEDS = new Random(0);
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    public static RandomSource create() {
        synchronized (SEEDS) {
            return new RandomSource(new Random(SEEDS.nextLong()));
        }
    }

    public static void reseed(long seed) {
        synchronized (SEEDS) {
            SEEDS.setSeed(seed);
        }
    }

    public static RandomSource create(long seed) { return new RandomSource(new Random(seed)); }

    public int nextInt(int bound) { return random.nextInt(bound); }

    public double nextDouble() { return random.nextDouble(); }

    public float nextFloat() { return random.nextFloat(); }

    public boolean nextBoolean() { return random.nextBoolean(); }

    public long nextLong() { return random.nextLong(); }
}
