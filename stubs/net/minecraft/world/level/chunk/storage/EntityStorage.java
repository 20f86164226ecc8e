// Stand-in for Minecraft's EntityStorage: a chunk's entities under "Entities" in the dimension's entity region files.
package net.minecraft.world.level.chunk.storage;

import java.util.ArrayList;
import java.util.List;

import in2bubble.flying.unicorns.mixin.EntityStorageAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.entity.EntityPersistentStorage;

/** Implements the mod's accessor mixin, as Mixin would at load time. */
public class EntityStorage implements EntityPersistentStorage<Entity>, EntityStorageAccess {
    private final SimpleRegionStorage simpleRegionStorage;

    public EntityStorage(SimpleRegionStorage storage) { this.simpleRegionStorage = storage; }

    @Override public SimpleRegionStorage flyingunicorns$regionStorage() { return simpleRegionStorage; }

    @Override public List<CompoundTag> loadEntities(ChunkPos chunk) {
        List<CompoundTag> out = new ArrayList<>();
        // Blocks on the read here, whereas Minecraft's EntityStorage hands back a future.
        simpleRegionStorage.read(chunk).join().ifPresent(tag -> {
            for (Tag entity : tag.getListOrEmpty("Entities")) out.add((CompoundTag) entity);
        });
        return out;
    }

    @Override public void storeEntities(ChunkPos chunk, List<CompoundTag> entities) {
        if (entities.isEmpty()) {
            simpleRegionStorage.write(chunk, null);
            return;
        }
        CompoundTag tag = new CompoundTag();
        // Writes no DataVersion, unlike Minecraft, which stamps each stored chunk tag with one.
        tag.putIntArray("Position", new int[] {chunk.x(), chunk.z()});
        ListTag list = new ListTag();
        entities.forEach(list::add);
        tag.put("Entities", list);
        simpleRegionStorage.write(chunk, tag);
    }

    @Override public void flush() { simpleRegionStorage.flush(); }
}
