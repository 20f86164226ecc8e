// Stand-in for Minecraft's ServerLevel: a server world that loads chunks, ticks its entities and keeps saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import host.Terrain;
import in2bubble.flying.unicorns.mixin.ServerLevelEntityAccess;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.EntityStorage;
import net.minecraft.world.level.chunk.storage.SimpleRegionStorage;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** Implements the mod's accessor mixin, as Mixin would at load time. */
public class ServerLevel extends Level implements ServerLevelEntityAccess {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final PersistentEntitySectionManager<Entity> entityManager;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder, long seed) {
        super(dimension, new Terrain(seed, dimension.equals(NETHER)));
        this.server = server;
        this.seed = seed;
        entityManager = new PersistentEntitySectionManager<>(new EntityStorage(new SimpleRegionStorage(folder.resolve("entities"))));
        dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    @Override public PersistentEntitySectionManager<Entity> flyingunicorns$entityManager() { return entityManager; }

    public PersistentEntitySectionManager<Entity> entityManager() { return entityManager; }

    @Override public boolean isClientSide() { return false; }

    public MinecraftServer getServer() { return server; }

    public long getSeed() { return seed; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public GameRules getGameRules() { return server.getGameRules(); }

    /**
     * Returns a copy, unlike Minecraft, whose players() gives the level's own list.
     */
    @Override public List<ServerPlayer> players() { return List.copyOf(players); }

    @Override public boolean hasChunk(int x, int z) { return chunkSource.hasChunk(x, z); }

    /**
     * Hands out a new LevelChunk on each call, unlike Minecraft, which returns the chunk its chunk
     * source holds.
     */
    @Override public LevelChunk getChunk(int x, int z) {
        chunkSource.requestChunk(x, z);
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    public boolean areEntitiesLoaded(long chunk) { return entityManager.areEntitiesLoaded(chunk); }

    public Entity getEntityInAnyDimension(UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity found = level.getEntity(id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Always returns true and never checks UUIDs, so a second entity with the same UUID is kept,
     * unlike Minecraft, which refuses such a duplicate and returns false.
     */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        if (entity instanceof ServerPlayer player) players.add(player);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        for (Entity passenger : entity.getPassengers()) addFreshEntity(passenger);
        return true;
    }

    @Override public void removeEntity(Entity entity, Entity.RemovalReason reason) {
        if (entities.remove(entity.getId()) == null) return;
        if (entity instanceof ServerPlayer player) players.remove(player);
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** Host: a player leaving for another level is taken out without being removed. */
    void takePlayer(ServerPlayer player) {
        entities.remove(player.getId());
        players.remove(player);
    }

    /**
     * Plays the sound on the local client once for each player in range instead of sending each of
     * them a packet, so nothing plays when there is no client.
     */
    @Override public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Minecraft client = Minecraft.getInstance();
        double range = 16.0 * Math.max(1.0F, volume);
        for (ServerPlayer player : players) {
            if (player != except && client != null && player.distanceToSqr(x, y, z) < range * range) {
                client.getSoundManager().playFromServer(sound, source, volume, pitch, x, y, z);
            }
        }
    }

    /**
     * Writes a log line for each nearby player instead of sending particle packets.
     */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int seen = 0;
        for (ServerPlayer player : players) {
            if (player.distanceToSqr(x, y, z) < 32 * 32) {
                host.Out.line("particles", type + " x" + count + String.format(java.util.Locale.ROOT, " at %.1f %.1f %.1f", x, y, z));
                seen++;
            }
        }
        return seen;
    }

    public void tick() {
        gameTime++;
        chunkSource.tick();
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            entity.tick();
            tickPassengers(entity);
        }
        ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(this);
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle) continue;
            passenger.rideTick();
            tickPassengers(passenger);
        }
    }

    /** Host: stores every loaded chunk's entities and the saved data. */
    public void saveAll() {
        for (long chunk : entityManager.loadedChunks()) entityManager.storeChunk(this, ChunkPos.unpack(chunk), false);
        entityManager.flush();
        dataStorage.saveAll();
    }
}
