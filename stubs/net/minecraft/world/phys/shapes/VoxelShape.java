// Stand-in for Minecraft's VoxelShape: a block's collision shape, here either empty or the full cube.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean full) {
    public static final VoxelShape EMPTY = new VoxelShape(false), BLOCK = new VoxelShape(true);

    public boolean isEmpty() { return !full; }
}
