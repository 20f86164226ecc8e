// Stand-in for Fabric's CreativeModeTabEvents: per-tab events through which mods add items to a creative tab.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class CreativeModeTabEvents {
    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> EVENTS = new HashMap<>();

    private CreativeModeTabEvents() {}

    public static Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> key) {
        return EVENTS.computeIfAbsent(key, k -> new Event<>(listeners -> entries -> listeners.forEach(l -> l.modifyOutput(entries))));
    }

    /** Host: what the tab shows, its vanilla items followed by those the mods add. */
    public static List<Item> contents(ResourceKey<CreativeModeTab> key) {
        List<Item> items = new ArrayList<>();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(key.identifier());
        if (tab != null) items.addAll(tab.vanillaItems());
        modifyOutputEvent(key).invoker().modifyOutput(new FabricCreativeModeTabOutput(items));
        return items;
    }

    @FunctionalInterface
    public interface ModifyOutput {
        void modifyOutput(FabricCreativeModeTabOutput entries);
    }
}
