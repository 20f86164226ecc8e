// Stand-in for Minecraft's Zombie: a monster that wanders about.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    @Override protected void registerGoals() { goalSelector.addGoal(7, new RandomStrollGoal(this, 1.0)); }
}
