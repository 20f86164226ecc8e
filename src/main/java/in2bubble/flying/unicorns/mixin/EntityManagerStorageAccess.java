/*
 * Mixin accessor that exposes the permanentStorage field of a PersistentEntitySectionManager, the
 * storage behind a level's entity manager, to callers that cast to this interface.
 */
package in2bubble.flying.unicorns.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityPersistentStorage;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PersistentEntitySectionManager.class)
public interface EntityManagerStorageAccess {
    @Accessor("permanentStorage")
    EntityPersistentStorage<Entity> flyingunicorns$storage();
}
