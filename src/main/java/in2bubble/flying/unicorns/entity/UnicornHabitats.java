/*
 * Places rare unicorn herds in the Overworld. The world is split into 768-block cells, and each
 * cell has a seeded one-in-three chance of a candidate point, which becomes a herd home if its
 * surface is grass in a listed biome. Every 100 ticks the level tick tries to populate candidates
 * near each non-spectator player, using only loaded chunks. The /unicorn locate and habitat
 * commands queue a per-player search, which the same tick advances one candidate every 5 ticks,
 * loading chunks as needed. Two saved sets record homes that ever got a herd and homes whose herd
 * is complete.
 */
package in2bubble.flying.unicorns.entity;

import com.mojang.serialization.Codec;

import in2bubble.flying.unicorns.In2bubble;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class UnicornHabitats {
	/**
	 * Herd targets are drawn from MIN_HERD to MAX_HERD inclusive.
	 */
	public static final int CELL = 768, MIN_HERD = 16, MAX_HERD = 22;
	public static final int HERD_ROAM_RADIUS = 56, HERD_RETURN_RADIUS = 76;

	/** Habitats that have ever had a herd spawned. */
	private static final SavedDataType<History> HISTORY = new SavedDataType<>(
			Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, "unicorn_habitats"), History::new, History.CODEC, null);
	/** Habitats whose herd is considered complete and need no further filling. */
	private static final SavedDataType<History> EXPANDED = new SavedDataType<>(
			Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, "unicorn_herds_expanded"), History::new, History.CODEC, null);

	/**
	 * Shared by all levels and cleared when the server stops; the tick serves one job at a time
	 * from the front.
	 */
	private static final ArrayDeque<Search> searches = new ArrayDeque<>();

	/**
	 * Indexes 3, 7, 11 and so on are foals.
	 */
	public static boolean foalMember(int index) { return index % 4 == 3; }
	/**
	 * Steps 13 through the 32 variants from a rotation offset; 13 and 32 share no factor, so 32
	 * consecutive indexes get distinct variants, and index 1 with rotation 5 gives position 18,
	 * SPECTRUM_14.
	 */
	public static UnicornChroma memberChroma(int index, int rotation) {
		return UnicornChroma.values()[Math.floorMod(index * 13 + rotation, UnicornChroma.values().length)];
	}

	public static BlockPos candidate(long seed, int cellX, int cellZ) {
		// Seeding from the world seed and the cell coordinates gives each cell the same result on
		// every call for a given world seed.
		Random random = new Random(seed ^ (cellX * 341873128712L) ^ (cellZ * 132897987541L) ^ 0x756e69636f726eL);
		// Two cells in three have no candidate.
		if (random.nextInt(3) != 0) return null;
		// Offsets 160..607 keep candidates at least 160 blocks inside their cell, so candidates in
		// neighbouring cells lie more than 320 blocks apart; Y stays 0 until the surface is
		// resolved.
		return new BlockPos(cellX * CELL + 160 + random.nextInt(448), 0, cellZ * CELL + 160 + random.nextInt(448));
	}

	public static void register() {
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> searches.clear());
		ServerTickEvents.END_LEVEL_TICK.register(UnicornHabitats::tick);
		CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> dispatcher.register(Commands.literal("unicorn")
				.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("locate").executes(c -> search(c.getSource().getPlayerOrException(), false)))
				.then(Commands.literal("habitat").executes(c -> search(c.getSource().getPlayerOrException(), true)))));
	}

	private static int search(ServerPlayer player, boolean teleport) {
		if (player.level().dimension() != Level.OVERWORLD) {
			player.sendSystemMessage(Component.literal("Unicorn habitats are in the Overworld."));
			return 0;
		}
		// Running the command again replaces the player's pending search.
		searches.removeIf(s -> s.player() == player);
		ServerLevel level = player.level();
		int cx = Math.floorDiv(player.getBlockX(), CELL), cz = Math.floorDiv(player.getBlockZ(), CELL);
		List<BlockPos> positions = new ArrayList<>();
		// Scans 13 by 13 cells, at most 169 candidates; the nearest 48 by horizontal distance are
		// queued.
		for (int x = cx - 6; x <= cx + 6; x++) for (int z = cz - 6; z <= cz + 6; z++) {
			BlockPos p = candidate(level.getSeed(), x, z);
			if (p != null) positions.add(p);
		}
		positions.sort(Comparator.comparingDouble(p -> p.distToCenterSqr(player.getX(), 0, player.getZ())));
		searches.add(new Search(player, teleport, new ArrayDeque<>(positions.stream().limit(48).toList())));
		player.sendSystemMessage(Component.literal("Searching for a rare unicorn habitat..."));
		return 1;
	}

	private static boolean habitat(ServerLevel level, BlockPos p) {
		var biome = level.getBiome(p);
		return (biome.is(Biomes.PLAINS) || biome.is(Biomes.SUNFLOWER_PLAINS) || biome.is(Biomes.MEADOW)
				|| biome.is(Biomes.FLOWER_FOREST) || biome.is(Biomes.CHERRY_GROVE)) && safe(level, p);
	}

	/**
	 * Needs grass below, no fluid at the feet or head, and a clear box 1.4 blocks wide and 2 high.
	 */
	private static boolean safe(ServerLevel level, BlockPos p) {
		return level.getWorldBorder().isWithinBounds(p) && level.getBlockState(p.below()).is(Blocks.GRASS_BLOCK)
				&& level.getFluidState(p).isEmpty() && level.getFluidState(p.above()).isEmpty()
				&& level.noCollision(null, new AABB(p.getX() - 0.2, p.getY(), p.getZ() - 0.2, p.getX() + 1.2, p.getY() + 2, p.getZ() + 1.2));
	}

	private static BlockPos surface(ServerLevel level, BlockPos p, boolean allowLoad) {
		// Only the loading path forces the chunk; populate's other path first checks that every
		// chunk within the spawn spread is already loaded.
		if (allowLoad) level.getChunk(p.getX() >> 4, p.getZ() >> 4);
		return new BlockPos(p.getX(), level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getX(), p.getZ()), p.getZ());
	}

	private static boolean populate(ServerLevel level, BlockPos key, boolean load) {
		History history = level.getDataStorage().computeIfAbsent(HISTORY), expanded =
				level.getDataStorage().computeIfAbsent(EXPANDED);
		// A complete home counts as success without spawning.
		if (expanded.visited.contains(key.asLong())) return true;
		// Without loading, all 7 by 7 chunks around the key must be present; they cover the
		// ±36-block spread, otherwise the attempt waits for a later tick.
		if (!load) for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++)
			if (!level.hasChunk((key.getX() >> 4) + x, (key.getZ() >> 4) + z)) return false;

		BlockPos home = surface(level, key, load);
		if (!habitat(level, home)) return false;
		List<UnicornEntity> residents = level.getEntitiesOfClass(UnicornEntity.class, new AABB(home).inflate(96),
				u -> u.isPeacefulHerdResident(home));
		// A home that once had a herd and now has fewer than 4 residents is not refilled; with 4
		// or more residents it is topped up to its target.
		if (history.visited.contains(key.asLong()) && residents.size() < 4) return true;

		// Seeding from the world seed and the key gives a home the same target and colour rotation
		// on every attempt.
		Random random = new Random(level.getSeed() ^ key.asLong());
		// For example, a target of 19 with 5 residents gives wanted 14.
		int wanted = MIN_HERD + random.nextInt(MAX_HERD - MIN_HERD + 1) - residents.size();
		int spawned = 0;
		if (wanted <= 0) { expanded.record(key); return true; }
		int colorRotation = random.nextInt(UnicornChroma.values().length);
		List<BlockPos> spots = new ArrayList<>();
		// Up to 240 tries within ±36 blocks; each spot must be at least 4 blocks from the other
		// spots and from residents.
		for (int i = 0; i < 240 && spots.size() < wanted; i++) {
			BlockPos spot = surface(level, key.offset(random.nextInt(73) - 36, 0, random.nextInt(73) - 36), load);
			if (safe(level, spot) && spots.stream().noneMatch(p -> p.distSqr(spot) < 16)
					&& residents.stream().noneMatch(u -> u.distanceToSqr(Vec3.atBottomCenterOf(spot)) < 16)) spots.add(spot);
		}
		// All or nothing: too few spots spawns nobody and returns false so that a later call can
		// retry.
		if (spots.size() < wanted) return false;
		for (BlockPos spot : spots) {
			// Indexes continue after the residents, so the foal pattern and colours carry on.
			final int index = spawned + residents.size();
			UnicornEntity unicorn = In2bubble.UNICORN.spawn(level, u -> {
				u.setHerdHome(home);
				u.setChroma(memberChroma(index, colorRotation));
				// Foal ages fall between -24000 and -12000.
				if (foalMember(index)) u.setAge(-12000 - random.nextInt(12001));
			}, spot, EntitySpawnReason.NATURAL, false, false);
			if (unicorn != null) spawned++;
		}
		// A herd that spawned even partly is marked complete.
		if (spawned > 0) { history.record(key); expanded.record(key); }
		return spawned > 0;
	}

	private static void tick(ServerLevel level) {
		if (level.dimension() != Level.OVERWORLD) return;
		// Requires the mob-spawning rule; only candidates 28 to 112 blocks away horizontally are
		// tried, which avoids spawning on top of the player.
		if (level.getGameRules().get(GameRules.SPAWN_MOBS) && level.getGameTime() % 100 == 0)
			for (ServerPlayer player : level.players()) {
				if (player.isSpectator()) continue;
				int cx = Math.floorDiv(player.getBlockX(), CELL), cz = Math.floorDiv(player.getBlockZ(), CELL);
				for (int x = cx - 1; x <= cx + 1; x++) for (int z = cz - 1; z <= cz + 1; z++) {
					BlockPos p = candidate(level.getSeed(), x, z);
					if (p == null) continue;
					double d = p.distToCenterSqr(player.getX(), 0, player.getZ());
					if (d < 112 * 112 && d > 28 * 28) populate(level, p, false);
				}
			}
		if (level.getGameTime() % 5 == 0 && !searches.isEmpty()) {
			Search job = searches.removeFirst();
			ServerPlayer player = job.player();
			// Jobs for removed players, or for players in another level, are dropped.
			if (player.isRemoved() || player.level() != level) return;
			BlockPos key = job.candidates().pollFirst();
			if (key == null) { player.sendSystemMessage(Component.literal("No suitable habitat found within the bounded search. Try from another area.")); return; }
			// pollFirst already consumed the candidate, so a re-queued job resumes with the rest,
			// and other players' jobs take turns.
			if (!level.getWorldBorder().isWithinBounds(key.atY(level.getSeaLevel()))) { searches.addLast(job); return; }
			BlockPos home = surface(level, key, true);
			if (!habitat(level, home)) { searches.addLast(job); return; }
			// Teleporting needs a herd actually placed, while locate needs only a valid habitat.
			if (job.teleport() && !populate(level, key, true)) { searches.addLast(job); return; }
			player.sendSystemMessage(Component.literal("Unicorn habitat: " + home.getX() + ", " + home.getY() + ", " + home.getZ()));
			if (job.teleport()) player.teleportTo(level, home.getX() + 0.5, home.getY(), home.getZ() + 0.5, Set.of(), player.getYRot(), 0, false);
		}
	}

	private UnicornHabitats() {}
	/**
	 * Stores homes as packed BlockPos longs; the codec saves them as a list, and record marks the
	 * data dirty so it is written.
	 */
	public static final class History extends SavedData {
		final Set<Long> visited = new HashSet<>();
		History() {}
		History(List<Long> values) { visited.addAll(values); }
		static final Codec<History> CODEC = Codec.LONG.listOf().xmap(History::new, h -> new ArrayList<>(h.visited));
		void record(BlockPos p) { visited.add(p.asLong()); setDirty(); }
	}
	/**
	 * Holds the search's remaining candidates, nearest first.
	 */
	private record Search(ServerPlayer player, boolean teleport, ArrayDeque<BlockPos> candidates) {}
}
