// Stand-in for Minecraft's Block: a kind of block with its collision, fluid and step sound.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block {
    final String name;
    final boolean solid;
    final Fluid fluid;
    final SoundType soundType;
    /**
     * One state per block in this stub, so a Minecraft block's property variants all collapse into
     * this one.
     */
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, boolean solid, Fluid fluid, SoundType soundType) {
        this.name = name;
        this.solid = solid;
        this.fluid = fluid;
        this.soundType = soundType;
    }

    public BlockState defaultBlockState() { return defaultState; }

    public boolean solid() { return solid; }

    public Fluid fluid() { return fluid; }

    public SoundType soundType() { return soundType; }

    @Override public String toString() { return "minecraft:" + name; }
}
