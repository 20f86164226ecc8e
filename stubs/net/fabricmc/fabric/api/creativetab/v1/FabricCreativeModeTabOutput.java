// Stand-in for Fabric's FabricCreativeModeTabOutput: the item list of a creative tab that a modify event adds to.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.List;

import net.minecraft.world.item.Item;

public class FabricCreativeModeTabOutput {
    private final List<Item> items;

    public FabricCreativeModeTabOutput(List<Item> items) { this.items = items; }

    public void accept(Item item) { items.add(item); }
}
