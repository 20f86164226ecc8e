/*
 * Keeps a saved record of the last chunk each unicorn was in and, on request, finds a unicorn by
 * UUID even when its chunk is unloaded. Entity load and unload events write chunk spots into the
 * index. locate first looks for a loaded entity, then force-loads the indexed chunk with a ticket.
 * If the unicorn is not there, it lists every stored entity chunk from region file headers
 * off-thread and reads them in batches of eight until one holds the UUID. The server tick drives
 * each pending job, and lease counts let jobs share one ticket per chunk.
 */
package in2bubble.flying.unicorns.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import in2bubble.flying.unicorns.In2bubble;
import in2bubble.flying.unicorns.mixin.EntityManagerStorageAccess;
import in2bubble.flying.unicorns.mixin.EntityStorageAccess;
import in2bubble.flying.unicorns.mixin.ServerLevelEntityAccess;

import java.io.RandomAccessFile;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.SimpleRegionStorage;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityPersistentStorage;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public final class UnicornRecall {
    /**
     * Dimension key plus chunk coordinates; it serves as a key in leases and in attempted sets
     * through record equality.
     */
    public record Spot(String dimension, int x, int z) {
        static final Codec<Spot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("dimension").forGetter(Spot::dimension),
                Codec.INT.fieldOf("x").forGetter(Spot::x),
                Codec.INT.fieldOf("z").forGetter(Spot::z)).apply(i, Spot::new));
        ChunkPos chunk() { return new ChunkPos(x, z); }
    }

    public static final class Index extends SavedData {
        /**
         * Keyed by UUID string and stored in the overworld's data storage.
         */
        final Map<String, Spot> locations = new HashMap<>();
        Index() {}
        Index(Map<String, Spot> values) { locations.putAll(values); }
        static final Codec<Index> CODEC = Codec.unboundedMap(Codec.STRING, Spot.CODEC).xmap(
                Index::new, i -> i.locations);

        void record(UUID id, Spot spot) {
            // put returns the previous spot, so the data is marked dirty only when the spot
            // actually changed.
            if (!Objects.equals(locations.put(id.toString(), spot), spot)) setDirty();
        }
    }

    private static final SavedDataType<Index> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, "unicorn_locations"),
            Index::new, Index.CODEC, null);
    private static TicketType RECALL;
    private static TicketType ESCAPE;
    private record Folder(String dimension, Path path) {}
    /**
     * Pending read of one candidate chunk's entity data, paired with the spot it came from.
     */
    private record Read(Spot spot, CompletableFuture<Optional<CompoundTag>> future) {}
    /**
     * State of one pending lookup, which is either waiting on a ticket-loaded spot (loading) or
     * working through the region listing; attempted stops the listing from rereading a spot
     * already loaded by ticket.
     */
    private static final class Job {
        final UUID id;
        final Consumer<UnicornEntity> done;
        final Set<Spot> attempted = new HashSet<>();
        CompletableFuture<ArrayDeque<Spot>> listing;
        ArrayDeque<Spot> candidates;
        List<Read> reads = new ArrayList<>();
        Spot loading;
        int loadTicks;
        Job(UUID id, Consumer<UnicornEntity> done) {
            this.id = id;
            this.done = done;
        }
    }
    /**
     * At most one job per UUID; the map is static, so it is cleared when the server stops.
     */
    private static final Map<UUID, Job> jobs = new HashMap<>();
    /**
     * Number of jobs holding a recall ticket on each spot; the ticket is added when the count
     * reaches 1 and removed when the last holder releases.
     */
    private static final Map<Spot, Integer> leases = new HashMap<>();

    private static Index index(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }
    private static ServerLevel level(MinecraftServer server, Spot spot) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().identifier().toString().equals(spot.dimension)) return level;
        }
        return null;
    }

    public static void observe(UnicornEntity unicorn) {
        // Returns when not on the server, or when the unicorn is dead unless it left through chunk
        // unloading; live and just-unloaded unicorns are recorded.
        if (!(unicorn.level() instanceof ServerLevel level)
                || !unicorn.isAlive() && unicorn.getRemovalReason() != Entity.RemovalReason.UNLOADED_TO_CHUNK) {
            return;
        }
        index(level.getServer()).record(unicorn.getUUID(),
                new Spot(level.dimension().identifier().toString(),
                        unicorn.chunkPosition().x(),
                        unicorn.chunkPosition().z()));
    }

    /** Radius of the escape tickets placed at and ahead of the escaping unicorn. */
    public static final int ESCAPE_TICKET_RADIUS = 3;

    /** Escape tickets are refreshed every ten game ticks. */
    public static boolean refreshEscapeTickets(long gameTime) { return gameTime % 10L == 0L; }

    /**
     * Tickets on the current chunk and on the chunk 16 blocks ahead along the horizontal velocity
     * keep terrain loaded in front of the unicorn.
     */
    public static void keepEscapeMoving(UnicornEntity unicorn) {
        ServerChunkCache cache = ((ServerLevel) unicorn.level()).getChunkSource();
        cache.addTicketWithRadius(ESCAPE, unicorn.chunkPosition(), ESCAPE_TICKET_RADIUS);
        Vec3 forward = unicorn.getDeltaMovement().multiply(1D, 0D, 1D).normalize();
        BlockPos ahead = BlockPos.containing(unicorn.position().add(forward.scale(16D)));
        // >> 4 floors block coordinates to chunk coordinates, e.g. block -1 gives chunk -1.
        ChunkPos predicted = new ChunkPos(ahead.getX() >> 4, ahead.getZ() >> 4);
        cache.addTicketWithRadius(ESCAPE, predicted, ESCAPE_TICKET_RADIUS);
    }

    /**
     * Must run before any locate or keepEscapeMoving, since the ticket types are assigned here.
     */
    public static void register() {
        RECALL = Registry.register(BuiltInRegistries.TICKET_TYPE, In2bubble.id("recall"),
                new TicketType(0L, 14));
        ESCAPE = Registry.register(BuiltInRegistries.TICKET_TYPE, In2bubble.id("escape"),
                new TicketType(40L, 14));
        ServerEntityEvents.ENTITY_LOAD.register((e, l) -> {
            if (e instanceof UnicornEntity u) observe(u);
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((e, l) -> {
            if (e instanceof UnicornEntity u) {
                // Permanent removal drops the index entry; any other unload records the last spot.
                if (u.getRemovalReason() != null && u.getRemovalReason().shouldDestroy()) {
                    if (index(l.getServer()).locations.remove(u.getUUID().toString()) != null)
                        index(l.getServer()).setDirty();
                } else observe(u);
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(UnicornRecall::tick);
        // Releases every held ticket and empties the static maps, so nothing carries into a later
        // server in the same process.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            for (Job job : jobs.values()) release(s, job);
            jobs.clear();
            leases.clear();
        });
    }

    /**
     * Returns false when a lookup for this UUID is already pending; otherwise done is later called
     * with the unicorn, or with null if none was found.
     */
    public static boolean locate(MinecraftServer server, UUID id, Consumer<UnicornEntity> done) {
        if (jobs.containsKey(id)) return false;
        Job job = new Job(id, done);
        // Registered before finish runs, so finish can remove it.
        jobs.put(id, job);
        Entity found = server.overworld().getEntityInAnyDimension(id);
        if (found instanceof UnicornEntity unicorn) {
            finish(server, job, unicorn);
            return true;
        }
        Spot known = index(server).locations.get(id.toString());
        if (known != null) load(server, job, known);
        else scan(server, job);
        return true;
    }

    private static void load(MinecraftServer server, Job job, Spot spot) {
        ServerLevel level = level(server, spot);
        if (level == null) {
            scan(server, job);
            return;
        }
        job.attempted.add(spot);
        job.loading = spot;
        job.loadTicks = 0;
        // Only the first lease on a spot adds the radius-2 ticket.
        if (leases.merge(spot, 1, Integer::sum) == 1) {
            level.getChunkSource().addTicketWithRadius(RECALL, spot.chunk(), 2);
        }
    }

    private static void release(MinecraftServer server, Job job) {
        if (job.loading == null) return;
        Spot spot = job.loading;
        job.loading = null;
        Integer count = leases.get(spot);
        // The last holder removes the ticket; its count entry is dropped even if the dimension is
        // gone.
        if (count != null && count > 1) leases.put(spot, count - 1);
        else {
            leases.remove(spot);
            ServerLevel level = level(server, spot);
            if (level != null) level.getChunkSource().removeTicketWithRadius(RECALL, spot.chunk(), 2);
        }
    }

    private static void finish(MinecraftServer server, Job job, UnicornEntity unicorn) {
        // finally releases the ticket and ends the job even if the callback throws.
        try { job.done.accept(unicorn); }
        finally {
            release(server, job);
            jobs.remove(job.id);
        }
    }

    private static void scan(MinecraftServer server, Job job) {
        // The listing is built once per job and reused by later fallbacks.
        if (job.listing != null) return;
        List<Folder> folders = new ArrayList<>();
        Path root = server.getWorldPath(LevelResource.ROOT);
        for (ServerLevel level : server.getAllLevels()) {
            folders.add(new Folder(level.dimension().identifier().toString(),
                    DimensionType.getStorageFolder(level.dimension(), root).resolve("entities")));
        }
        // Runs off the server thread and uses only the paths gathered above.
        job.listing = CompletableFuture.supplyAsync(() -> {
            ArrayDeque<Spot> result = new ArrayDeque<>();
            for (Folder folder : folders) {
                if (!Files.isDirectory(folder.path)) continue;
                // Region files are named r.<x>.<z>.mca, so parts 1 and 2 hold the region
                // coordinates.
                try (DirectoryStream<Path> files = Files.newDirectoryStream(folder.path, "r.*.*.mca")) {
                    for (Path file : files) {
                        String[] parts = file.getFileName().toString().split("\\.");
                        int rx = Integer.parseInt(parts[1]), rz = Integer.parseInt(parts[2]);
                        try (RandomAccessFile input = new RandomAccessFile(file.toFile(), "r")) {
                            // The first 4096 bytes hold 1024 chunk location entries, and a nonzero
                            // entry means the chunk has stored data. Entry i is local chunk (i%32,
                            // i/32), e.g. entry 33 in r.-1.2 gives chunk (-31, 65).
                            if (input.length() < 4096L) continue;
                            for (int i = 0; i < 1024; i++) {
                                if (input.readInt() != 0) result.add(new Spot(folder.dimension,
                                        rx * 32 + (i % 32), rz * 32 + (i / 32)));
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure abandons only the rest of that dimension's folder.
                    In2bubble.LOGGER.warn("Cannot index legacy unicorn region {}", folder.path, e);
                }
            }
            return result;
        });
    }

    /**
     * Matches a tag whose four-int UUID equals id and whose type is the unicorn, or any tag nested
     * under Entities or Passengers that matches.
     */
    public static boolean contains(CompoundTag tag, UUID id) {
        int[] words = tag.getIntArray("UUID").orElse(new int[0]);
        // Rebuilds the high and low 64-bit halves; the mask stops the sign of the low word from
        // filling the high bits.
        if (words.length == 4 && new UUID((long) words[0] << 32 | words[1] & 0xffffffffL,
                (long) words[2] << 32 | words[3] & 0xffffffffL).equals(id)
                && tag.getStringOr("id", "").equals("in2bubble_flying_unicorns:unicorn")) return true;
        for (String key : List.of("Entities", "Passengers")) {
            for (Tag child : tag.getListOrEmpty(key)) if (child instanceof CompoundTag c && contains(c, id)) return true;
        }
        return false;
    }

    private static void tick(MinecraftServer server) {
        // Iterates over a copy because finish removes jobs from the map.
        for (Job job : new ArrayList<>(jobs.values())) {
            Entity found = server.overworld().getEntityInAnyDimension(job.id);
            if (found instanceof UnicornEntity unicorn && unicorn.isAlive()) {
                finish(server, job, unicorn);
                continue;
            }
            if (job.loading != null) {
                ServerLevel level = level(server, job.loading);
                job.loadTicks++;
                // Waits at least 5 ticks, and up to 600 while the chunk's entities are still
                // loading; it then gives up on the spot and falls back to the listing.
                if (level != null && !level.areEntitiesLoaded(job.loading.chunk().pack()) && job.loadTicks < 600
                        || job.loadTicks < 5) continue;
                release(server, job);
                scan(server, job);
            } else if (job.listing == null) {
                scan(server, job);
            } else if (!job.listing.isDone()) {
                continue;
            } else {
                // join does not block here, since the listing is already done.
                if (job.candidates == null) job.candidates = job.listing.join();
                if (!job.reads.isEmpty()) {
                    // A batch is checked only after every read in it has completed.
                    if (job.reads.stream().anyMatch(r -> !r.future.isDone())) continue;
                    Spot match = null;
                    for (Read read : job.reads) {
                        try { if (read.future.join().filter(t -> contains(t, job.id)).isPresent()) match = read.spot; }
                        catch (Exception e) { In2bubble.LOGGER.warn("Unable to read unicorn entity chunk {}", read.spot, e); }
                    }
                    job.reads.clear();
                    // A match is loaded with a ticket, so the entity check at the top of a later
                    // tick can find it.
                    if (match != null) { load(server, job, match); continue; }
                }
                // Keeps up to 8 reads in flight, skipping spots already loaded and dimensions no
                // longer present; reads go through the level's own entity region storage via
                // accessors.
                while (job.reads.size() < 8 && !job.candidates.isEmpty()) {
                    Spot spot = job.candidates.removeFirst();
                    if (job.attempted.contains(spot)) continue;
                    ServerLevel level = level(server, spot);
                    if (level == null) continue;
                    PersistentEntitySectionManager<Entity> manager = ((ServerLevelEntityAccess) level).flyingunicorns$entityManager();
                    EntityPersistentStorage<Entity> storage = ((EntityManagerStorageAccess) manager).flyingunicorns$storage();
                    SimpleRegionStorage regions = ((EntityStorageAccess) storage).flyingunicorns$regionStorage();
                    job.reads.add(new Read(spot, regions.read(spot.chunk())));
                }
                // With nothing left to read, done receives null.
                if (job.reads.isEmpty() && job.candidates.isEmpty()) finish(server, job, null);
            }
        }
    }

    private UnicornRecall() {}
}
