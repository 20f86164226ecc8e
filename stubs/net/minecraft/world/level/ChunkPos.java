// Stand-in for Minecraft's ChunkPos: the coordinates of a 16x16 column of blocks.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    public long pack() { return (long) x & 0xffffffffL | ((long) z & 0xffffffffL) << 32; }

    public static ChunkPos unpack(long packed) { return new ChunkPos((int) packed, (int) (packed >>> 32)); }
}
