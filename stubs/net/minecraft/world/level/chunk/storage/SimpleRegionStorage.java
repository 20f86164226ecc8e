// Stand-in for Minecraft's SimpleRegionStorage: chunk tags kept in region files in one folder.
package net.minecraft.world.level.chunk.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import host.RegionFile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

/**
 * Keeps each region it touches in memory for its whole life and writes changed regions to disk
 * only on flush; Minecraft instead queues each chunk write to a background worker.
 */
public class SimpleRegionStorage {
    private final Path folder;
    private final Map<ChunkPos, Map<Integer, CompoundTag>> regions = new HashMap<>();
    private final Set<ChunkPos> dirty = new HashSet<>();

    public SimpleRegionStorage(Path folder) { this.folder = folder; }

    private static ChunkPos regionOf(ChunkPos chunk) { return new ChunkPos(chunk.x() >> 5, chunk.z() >> 5); }

    private static int indexOf(ChunkPos chunk) { return (chunk.x() & 31) + (chunk.z() & 31) * 32; }

    private synchronized Map<Integer, CompoundTag> region(ChunkPos region) {
        return regions.computeIfAbsent(region, r -> {
            try {
                return RegionFile.read(file(r));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private Path file(ChunkPos region) { return folder.resolve("r." + region.x() + "." + region.z() + ".mca"); }

    public CompletableFuture<Optional<CompoundTag>> read(ChunkPos chunk) {
        return CompletableFuture.supplyAsync(() -> {
            synchronized (this) {
                return Optional.ofNullable(region(regionOf(chunk)).get(indexOf(chunk))).map(CompoundTag::copy);
            }
        });
    }

    /** Stores the chunk's tag, or forgets the chunk for a null tag; the file is written on the next flush. */
    public synchronized void write(ChunkPos chunk, CompoundTag tag) {
        Map<Integer, CompoundTag> region = region(regionOf(chunk));
        boolean changed = tag == null ? region.remove(indexOf(chunk)) != null : !tag.equals(region.put(indexOf(chunk), tag));
        if (changed) dirty.add(regionOf(chunk));
    }

    public synchronized void flush() {
        for (ChunkPos region : dirty) {
            try {
                RegionFile.write(file(region), regions.get(region));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        dirty.clear();
    }
}
