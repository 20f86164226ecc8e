// Stand-in for Minecraft's AgeableMob: a mob with an age; below zero it is young and grows up as it ticks.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);

    public int getAge() { return age; }

    public void setAge(int age) {
        boolean wasBaby = isBaby();
        this.age = age;
        if (wasBaby != isBaby()) refreshDimensions();
    }

    @Override public boolean isBaby() { return age < 0; }

    @Override public void aiStep() {
        super.aiStep();
        // Counts age toward zero on client and server alike, whereas Minecraft changes it only on
        // the server and syncs just the baby flag.
        if (isAlive() && age != 0) setAge(age < 0 ? age + 1 : age - 1);
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Age", age);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setAge(input.getIntOr("Age", 0));
    }

    @Override public void copyStateFrom(Entity server) {
        super.copyStateFrom(server);
        setAge(((AgeableMob) server).age);
    }
}
