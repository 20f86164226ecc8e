// Stand-in for Minecraft's AttributeSupplier: a living entity type's default max health, speed and jump strength.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public record AttributeSupplier(double maxHealth, double movementSpeed, double jumpStrength) {
    private static final Map<EntityType<?>, AttributeSupplier> DEFAULTS = new HashMap<>();

    /** Host: the default attributes registry that FabricDefaultAttributeRegistry and the host fill. */
    public static void setDefault(EntityType<?> type, Builder builder) { DEFAULTS.put(type, builder.build()); }

    public static AttributeSupplier forType(EntityType<?> type) { return DEFAULTS.get(type); }

    public static final class Builder {
        private double maxHealth = 20, movementSpeed = 0.1, jumpStrength;

        public Builder maxHealth(double value) { maxHealth = value; return this; }

        public Builder movementSpeed(double value) { movementSpeed = value; return this; }

        public Builder jumpStrength(double value) { jumpStrength = value; return this; }

        public AttributeSupplier build() { return new AttributeSupplier(maxHealth, movementSpeed, jumpStrength); }
    }
}
