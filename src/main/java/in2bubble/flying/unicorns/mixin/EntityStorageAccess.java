/*
 * Mixin accessor that exposes the simpleRegionStorage field inside an EntityStorage to callers
 * that cast to this interface.
 */
package in2bubble.flying.unicorns.mixin;

import net.minecraft.world.level.chunk.storage.EntityStorage;
import net.minecraft.world.level.chunk.storage.SimpleRegionStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EntityStorage.class)
public interface EntityStorageAccess {
    @Accessor("simpleRegionStorage")
    SimpleRegionStorage flyingunicorns$regionStorage();
}
