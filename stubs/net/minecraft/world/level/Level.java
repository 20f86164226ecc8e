// Stand-in for Minecraft's Level: a world of generated blocks and the entities in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import host.Terrain;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Builds its blocks only from the generated terrain, so each position gives the default state of
 * its generated block, and uses one sea level for every dimension, whereas Minecraft takes each
 * dimension's sea level from that dimension's own generator.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected final Terrain terrain;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder border = new WorldBorder();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, Terrain terrain) {
        this.dimension = dimension;
        this.terrain = terrain;
    }

    public abstract boolean isClientSide();

    public abstract List<? extends Player> players();

    public abstract void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {}

    public abstract void removeEntity(Entity entity, Entity.RemovalReason reason);

    public abstract boolean hasChunk(int x, int z);

    public abstract LevelChunk getChunk(int x, int z);

    public ResourceKey<Level> dimension() { return dimension; }

    public long getGameTime() { return gameTime; }

    public void setGameTime(long time) { gameTime = time; }

    public int getMaxY() { return terrain.maxY(); }

    public int getMinY() { return terrain.minY(); }

    public int getSeaLevel() { return Terrain.SEA_LEVEL; }

    public WorldBorder getWorldBorder() { return border; }

    public BlockState getBlockState(BlockPos pos) { return terrain.block(pos.getX(), pos.getY(), pos.getZ()).defaultBlockState(); }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public int getHeight(Heightmap.Types type, int x, int z) {
        int ground = terrain.surface(x, z);
        return type == Heightmap.Types.OCEAN_FLOOR || getDimensionIsNether() ? ground : Math.max(ground, getSeaLevel());
    }

    private boolean getDimensionIsNether() { return dimension.equals(NETHER); }

    public Holder<Biome> getBiome(BlockPos pos) { return new Holder<>(Biomes.key(terrain.biome(pos.getX(), pos.getZ()))); }

    /** The full-block boxes of the solid blocks that touch the box. */
    public List<AABB> getBlockCollisions(AABB box) {
        List<AABB> out = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX()); x <= (int) Math.floor(box.maxX()); x++)
            for (int y = (int) Math.floor(box.minY()) - 1; y <= (int) Math.floor(box.maxY()); y++)
                for (int z = (int) Math.floor(box.minZ()); z <= (int) Math.floor(box.maxZ()); z++)
                    if (terrain.block(x, y, z).solid()) out.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
        return out;
    }

    /**
     * Checks only blocks, as full cubes; Minecraft's noCollision also counts solid entities and
     * the world border.
     */
    public boolean noCollision(Entity entity, AABB box) {
        return getBlockCollisions(box).stream().noneMatch(box::intersects);
    }

    /** Walks the ray in small steps and stops in the first solid block. */
    public HitResult clip(ClipContext context) {
        Vec3 from = context.from(), to = context.to();
        int steps = (int) Math.ceil(from.distanceTo(to) / 0.05);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.lerp(to, steps == 0 ? 1 : i / (double) steps);
            BlockState state = getBlockState(BlockPos.containing(p));
            boolean fluid = context.fluid() == ClipContext.Fluid.ANY && state.liquid();
            if (state.getBlock().solid() || fluid) return new HitResult(HitResult.Type.BLOCK, p);
        }
        return new HitResult(HitResult.Type.MISS, to);
    }

    public Entity getEntity(int id) { return entities.get(id); }

    public Entity getEntity(UUID id) {
        for (Entity entity : entities.values()) if (entity.getUUID().equals(id)) return entity;
        return null;
    }

    public List<Entity> getAllEntities() { return List.copyOf(entities.values()); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                out.add(type.cast(entity));
            }
        }
        return out;
    }

    /**
     * The last flag is ignored, so only spectators are skipped; in Minecraft a true flag skips
     * creative players as well.
     */
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativeOnly) {
        Player nearest = null;
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player player : players()) {
            double d = player.distanceToSqr(x, y, z);
            if (!player.isSpectator() && d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }
}
