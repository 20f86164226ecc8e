// Stand-in for Minecraft's EntityReference: an entity named by UUID, looked up in a level when needed.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public record EntityReference<T extends Entity>(UUID uuid) {
    public static <T extends Entity> EntityReference<T> of(T entity) { return new EntityReference<>(entity.getUUID()); }

    public boolean matches(Entity entity) { return entity != null && uuid.equals(entity.getUUID()); }

    public <S extends T> S getEntity(Level level, Class<S> type) {
        Entity found = level.getEntity(uuid);
        return type.isInstance(found) ? type.cast(found) : null;
    }
}
