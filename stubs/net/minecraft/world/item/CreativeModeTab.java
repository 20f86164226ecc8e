// Stand-in for Minecraft's CreativeModeTab: a creative inventory tab and the vanilla items it shows.
package net.minecraft.world.item;

import java.util.List;

public record CreativeModeTab(List<Item> vanillaItems) {}
