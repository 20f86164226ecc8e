// Stand-in for Minecraft's ItemCooldowns: items a player cannot use again until some ticks have passed.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int tick;

    public boolean isOnCooldown(ItemStack stack) { return ends.getOrDefault(stack.getItem(), 0) > tick; }

    public void addCooldown(ItemStack stack, int ticks) { ends.put(stack.getItem(), tick + ticks); }

    public int remaining(ItemStack stack) { return Math.max(0, ends.getOrDefault(stack.getItem(), 0) - tick); }

    public void tick() {
        tick++;
        ends.values().removeIf(end -> end <= tick);
    }
}
