// Stand-in for Minecraft's FluidState: the fluid that fills a block, if any.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public record FluidState(Fluid fluid) {
    public boolean isEmpty() { return fluid == Fluid.EMPTY; }

    public boolean is(TagKey<Fluid> tag) { return fluid.name().equalsIgnoreCase(tag.location().getPath()); }
}
