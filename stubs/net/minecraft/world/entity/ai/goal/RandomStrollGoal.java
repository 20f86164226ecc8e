// Stand-in for Minecraft's RandomStrollGoal: now and then walks the mob to a random spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;

    public RandomStrollGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override public boolean canUse() { return !mob.isVehicle() && mob.getRandom().nextInt(120) == 0; }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone() && !mob.isVehicle(); }

    @Override public void start() {
        double angle = mob.getRandom().nextDouble() * Math.PI * 2, distance = 3 + mob.getRandom().nextDouble() * 7;
        // The target is 3 to 10 blocks away at the mob's own height with no terrain check, unlike
        // the game's position search.
        mob.getNavigation().moveTo(mob.getX() + Math.cos(angle) * distance, mob.getY(), mob.getZ() + Math.sin(angle) * distance, speed);
    }

    @Override public void stop() { mob.getNavigation().stop(); }
}
