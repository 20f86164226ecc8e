// Stand-in for Minecraft's integrated server: the overworld and the_nether in a world folder, ticked together.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldPath;
    private final long seed;
    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    /** Opens the world folder, reading its seed, time and game rules if it was saved before. */
    public MinecraftServer(Path worldPath, long newSeed) {
        this.worldPath = worldPath;
        JsonObject saved = null;
        // Settings are kept as JSON in level.json here, while Minecraft stores them as NBT in
        // level.dat.
        Path file = worldPath.resolve("level.json");
        try {
            if (Files.exists(file)) saved = new Gson().fromJson(Files.readString(file), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        seed = saved == null ? newSeed : saved.get("seed").getAsLong();
        // Only two dimensions are loaded here, while Minecraft's server also loads the end.
        for (ResourceKey<Level> key : new ResourceKey[] {Level.OVERWORLD, Level.NETHER}) {
            levels.put(key, new ServerLevel(this, key, DimensionType.getStorageFolder(key, worldPath), seed));
        }
        if (saved != null) {
            long time = saved.get("time").getAsLong();
            levels.values().forEach(level -> level.setGameTime(time));
            saved.getAsJsonObject("gamerules").entrySet().forEach(e -> gameRules.set(e.getKey(), e.getValue().getAsString()));
        }
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public Path getWorldPath(LevelResource resource) { return worldPath.resolve(resource.id()).normalize(); }

    public GameRules getGameRules() { return gameRules; }

    public long getSeed() { return seed; }

    /** Runs the task on the server thread, at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        while (!tasks.isEmpty()) tasks.poll().run();
        for (ServerLevel level : levels.values()) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (ServerLevel level : levels.values()) level.entityManager().flush();
        // A tick takes 50 ms in the game, time enough for the background reads started during it.
        java.util.concurrent.ForkJoinPool.commonPool().awaitQuiescence(50, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Brings the saved player back, or places a new one on the ground at the world's origin, with the chunks around them. */
    public ServerPlayer placePlayer() {
        Path file = worldPath.resolve("player.dat");
        ServerPlayer player;
        try {
            if (Files.exists(file)) {
                CompoundTag tag;
                try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                    tag = NbtIo.read(in);
                }
                ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, Identifier.parse(tag.getStringOr("Dimension", "minecraft:overworld")));
                player = new ServerPlayer(this, levels.getOrDefault(dimension, overworld()));
                player.load(tag);
                // Permission comes from the player file here, 4 when absent, while Minecraft takes
                // it from the operator list.
                player.setPermissionLevel(tag.getIntOr("Permission", 4));
            } else {
                player = new ServerPlayer(this, overworld());
                // A new player lands in the origin column here, while Minecraft uses the world's
                // spawn point.
                player.snapTo(0.5, overworld().getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0, 0);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        player.level().addFreshEntity(player);
        player.level().getChunkSource().tick();
        return player;
    }

    public void saveAll() {
        try {
            Files.createDirectories(worldPath);
            JsonObject level = new JsonObject();
            level.addProperty("seed", seed);
            level.addProperty("time", overworld().getGameTime());
            JsonObject rules = new JsonObject();
            gameRules.asStrings().forEach(rules::addProperty);
            level.add("gamerules", rules);
            Files.writeString(worldPath.resolve("level.json"), level.toString());
            for (ServerLevel serverLevel : levels.values()) {
                serverLevel.saveAll();
                for (ServerPlayer player : serverLevel.players()) {
                    CompoundTag tag = player.saveWithoutId(new CompoundTag());
                    tag.putString("Dimension", serverLevel.dimension().identifier().toString());
                    tag.putInt("Permission", player.permissionLevel());
                    // All players share the one player.dat here, the last one written remaining,
                    // while Minecraft keeps a file per player under playerdata.
                    try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(worldPath.resolve("player.dat")))) {
                        NbtIo.write(tag, out);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        saveAll();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
