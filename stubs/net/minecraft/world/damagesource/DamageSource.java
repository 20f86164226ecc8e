// Stand-in for Minecraft's DamageSource: the kind of damage and the entity that caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, Entity causingEntity) {
    public static DamageSource fall() { return new DamageSource("fall", null); }

    public static DamageSource playerAttack(Entity player) { return new DamageSource("player", player); }

    public Entity getEntity() { return causingEntity; }
}
