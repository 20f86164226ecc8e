// Stand-in for Minecraft's Horse: the plain horse, which breeds foals of its own kind.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) { super(type, level); }

    @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        Horse foal = EntityType.HORSE.create(level, EntitySpawnReason.BREEDING);
        if (foal != null) setOffspringAttributes(partner, foal);
        return foal;
    }
}
