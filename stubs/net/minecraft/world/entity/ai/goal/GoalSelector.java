// Stand-in for Minecraft's GoalSelector: runs goals by priority, a lower number winning the flags it needs.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private record Entry(int priority, Goal goal) {}

    private final List<Entry> goals = new ArrayList<>();
    private final List<Entry> running = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    /**
     * Minecraft reselects goals only every other tick and ticks running goals at that rate unless
     * they require every tick; this stub does both on each tick and never consults
     * requiresUpdateEveryTick.
     */
    public void tick() {
        for (Entry entry : List.copyOf(running)) {
            if (!entry.goal().canContinueToUse()) stop(entry);
        }
        Map<Goal.Flag, Entry> owners = new EnumMap<>(Goal.Flag.class);
        for (Entry entry : running) for (Goal.Flag flag : entry.goal().getFlags()) owners.put(flag, entry);
        for (Entry entry : goals) {
            if (running.contains(entry)) continue;
            boolean free = entry.goal().getFlags().stream().allMatch(flag -> {
                Entry owner = owners.get(flag);
                return owner == null || owner.goal().isInterruptable() && entry.priority() < owner.priority();
            });
            if (!free || !entry.goal().canUse()) continue;
            for (Goal.Flag flag : entry.goal().getFlags()) {
                Entry owner = owners.get(flag);
                if (owner != null && running.contains(owner)) stop(owner);
                owners.put(flag, entry);
            }
            running.add(entry);
            entry.goal().start();
        }
        for (Entry entry : List.copyOf(running)) entry.goal().tick();
    }

    private void stop(Entry entry) {
        running.remove(entry);
        entry.goal().stop();
    }
}
