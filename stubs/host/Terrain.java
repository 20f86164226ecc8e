// Host part: the terrain generator, a pure function of the seed: rolling grass over dirt and stone, water below sea
// level 63 and biomes in patches (overworld), or netherrack hills (the_nether).
package host;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Terrain {
    public static final int SEA_LEVEL = 63;
    /** Biome patches; the first five are the plains-like ones unicorns live in. */
    public static final String[] BIOMES = {"plains", "sunflower_plains", "meadow", "flower_forest", "cherry_grove", "plains",
            "plains", "forest", "desert", "taiga"};
    private static final int PATCH = 192;
    private final long seed;
    private final boolean nether;
    private final Map<Long, Integer> heights = new HashMap<>();

    public Terrain(long seed, boolean nether) {
        this.seed = seed;
        this.nether = nether;
    }

    public int minY() { return nether ? 0 : -64; }

    public int maxY() { return nether ? 255 : 319; }

    /** The y of the first block above the ground. */
    public int surface(int x, int z) {
        return heights.computeIfAbsent((long) x << 32 | z & 0xffffffffL, k -> nether
                ? 40 + (int) Math.round(6 * noise(x / 40.0, z / 40.0, 3))
                : 64 + (int) Math.round(7 * noise(x / 90.0, z / 90.0, 1) + 3 * noise(x / 30.0, z / 30.0, 2)));
    }

    public String biome(int x, int z) {
        if (nether) return "nether_wastes";
        long h = hash(Math.floorDiv(x, PATCH), Math.floorDiv(z, PATCH), 7);
        return BIOMES[(int) Math.floorMod(h, (long) BIOMES.length)];
    }

    public Block block(int x, int y, int z) {
        if (y < minY() || y > maxY()) return Blocks.AIR;
        // Bedrock here is a single flat layer at minY, while vanilla Minecraft scatters it over
        // the bottom five layers.
        if (y == minY()) return Blocks.BEDROCK;
        int top = surface(x, z);
        // The nether here is only netherrack below the surface and air above, with no lava sea or
        // bedrock roof as in vanilla Minecraft.
        if (nether) return y < top ? Blocks.NETHERRACK : Blocks.AIR;
        if (y >= top) return y < SEA_LEVEL ? Blocks.WATER : Blocks.AIR;
        boolean sandy = top <= SEA_LEVEL || biome(x, z).equals("desert");
        if (y == top - 1) return sandy ? Blocks.SAND : Blocks.GRASS_BLOCK;
        return y >= top - 4 ? (sandy ? Blocks.SAND : Blocks.DIRT) : Blocks.STONE;
    }

    /** Smooth value noise in [-1, 1]. */
    private double noise(double x, double z, int salt) {
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        double fx = smooth(x - x0), fz = smooth(z - z0);
        double a = lattice(x0, z0, salt), b = lattice(x0 + 1, z0, salt), c = lattice(x0, z0 + 1, salt), d = lattice(x0 + 1, z0 + 1, salt);
        return (a + (b - a) * fx) + ((c + (d - c) * fx) - (a + (b - a) * fx)) * fz;
    }

    private static double smooth(double t) { return t * t * (3 - 2 * t); }

    private double lattice(int x, int z, int salt) { return (hash(x, z, salt) & 0xFFFF) / 32767.5 - 1.0; }

    private long hash(int x, int z, int salt) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL) ^ (salt * 0x165667B19E3779F9L);
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        return h;
    }
}
