// Stand-in for Minecraft's PersistentEntitySectionManager: which chunks have their entities loaded, bringing them
// back from storage as a chunk loads and storing them as it unloads.
package net.minecraft.world.level.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import in2bubble.flying.unicorns.mixin.EntityManagerStorageAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

/** Implements the mod's accessor mixin, as Mixin would at load time. */
public class PersistentEntitySectionManager<T extends Entity> implements EntityManagerStorageAccess {
    private final EntityPersistentStorage<T> permanentStorage;
    private final Set<Long> loaded = new HashSet<>();

    public PersistentEntitySectionManager(EntityPersistentStorage<T> storage) { this.permanentStorage = storage; }

    @SuppressWarnings("unchecked")
    @Override public EntityPersistentStorage<Entity> flyingunicorns$storage() { return (EntityPersistentStorage<Entity>) permanentStorage; }

    public boolean areEntitiesLoaded(long chunk) { return loaded.contains(chunk); }

    public void loadChunk(ServerLevel level, ChunkPos chunk) {
        if (!loaded.add(chunk.pack())) return;
        for (CompoundTag tag : permanentStorage.loadEntities(chunk)) {
            Entity entity = EntityType.loadEntityRecursive(tag, level);
            if (entity != null && level.getEntity(entity.getUUID()) == null) level.addFreshEntity(entity);
        }
    }

    /** Stores the chunk's entities (with their riders) and takes them out of the level, or only stores them. */
    public void storeChunk(ServerLevel level, ChunkPos chunk, boolean unload) {
        List<CompoundTag> tags = new ArrayList<>();
        List<Entity> stored = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity.isPassenger() || entity instanceof Player || !entity.chunkPosition().equals(chunk)) continue;
            CompoundTag tag = new CompoundTag();
            if (entity.save(tag)) {
                tags.add(tag);
                stored.add(entity);
            }
        }
        permanentStorage.storeEntities(chunk, tags);
        if (!unload) return;
        loaded.remove(chunk.pack());
        for (Entity entity : stored) {
            for (Entity passenger : entity.getPassengers()) passenger.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
    }

    public Set<Long> loadedChunks() { return Set.copyOf(loaded); }

    public void flush() { permanentStorage.flush(); }
}
