// Stand-in for Minecraft's BlockState: one block in the world (the stand-in keeps one state per block).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block block) {
    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean isAir() { return block == Blocks.AIR; }

    public boolean liquid() { return block.fluid() != Fluid.EMPTY; }

    public FluidState getFluidState() { return new FluidState(block.fluid()); }

    public SoundType getSoundType() { return block.soundType(); }

    /**
     * Only a full cube or nothing; Minecraft returns each block's own shape, which may be partial.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return block.solid() ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    @Override public String toString() { return block.toString(); }
}
