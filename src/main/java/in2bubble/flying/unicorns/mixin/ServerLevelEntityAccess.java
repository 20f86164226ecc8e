/*
 * Mixin accessor that exposes a ServerLevel's entityManager field, which the storage accessors in
 * this package can then be applied to in turn.
 */
package in2bubble.flying.unicorns.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerLevel.class)
public interface ServerLevelEntityAccess {
    @Accessor("entityManager")
    PersistentEntitySectionManager<Entity> flyingunicorns$entityManager();
}
