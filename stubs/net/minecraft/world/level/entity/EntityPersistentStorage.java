// Stand-in for Minecraft's EntityPersistentStorage: where the entities of unloaded chunks are kept.
package net.minecraft.world.level.entity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public interface EntityPersistentStorage<T> {
    List<CompoundTag> loadEntities(ChunkPos chunk);

    void storeEntities(ChunkPos chunk, List<CompoundTag> entities);

    void flush();
}
