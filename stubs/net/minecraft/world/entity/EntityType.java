// Stand-in for Minecraft's EntityType: an entity kind with its factory, size and tracking range.
package net.minecraft.world.entity;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

/**
 * Builder.of drops the MobCategory and build ignores its key, so types here carry no spawn
 * category, unlike Minecraft's EntityType, which keeps the category for natural spawning.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<Horse> HORSE = register("horse", Builder.of(Horse::new, MobCategory.CREATURE).sized(1.3965F, 1.6F).passengerAttachments(1.44375F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player",
            Builder.<net.minecraft.world.entity.player.Player>of(null, MobCategory.MISC).sized(0.6F, 1.8F));

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final float width, height, passengerAttachment;
    private final int clientTrackingRange;

    private EntityType(EntityFactory<T> factory, float width, float height, float passengerAttachment, int range) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.passengerAttachment = passengerAttachment;
        this.clientTrackingRange = range;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    public float width() { return width; }

    public float height() { return height; }

    public float passengerAttachment() { return passengerAttachment; }

    /** In chunks, as the game counts it. */
    public int clientTrackingRange() { return clientTrackingRange; }

    public boolean canSerialize() { return factory != null; }

    public T create(Level level, EntitySpawnReason reason) { return factory == null ? null : factory.create(this, level); }

    /**
     * The reason, alignToSurface and offsetUp arguments are ignored and the entity always stands
     * at the bottom centre of the block, whereas Minecraft uses the last two to lift the spawn
     * onto the block's surface.
     */
    public T spawn(ServerLevel level, Consumer<T> beforeAdd, BlockPos pos, EntitySpawnReason reason, boolean alignToSurface,
            boolean offsetUp) {
        T entity = create(level, reason);
        if (entity == null) return null;
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        if (beforeAdd != null) beforeAdd.accept(entity);
        level.addFreshEntity(entity);
        return entity;
    }

    /** Host: rebuilds a saved entity and its passengers from a chunk's tag. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(tag.getStringOr("id", "")));
        Entity entity = type == null ? null : type.create(level, EntitySpawnReason.LOAD);
        if (entity == null) return null;
        entity.load(tag);
        for (Tag child : tag.getListOrEmpty("Passengers")) {
            Entity passenger = loadEntityRecursive((CompoundTag) child, level);
            if (passenger != null) passenger.startRiding(entity);
        }
        return entity;
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F, passengerAttachment;
        private int range = 5;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> passengerAttachments(float... heights) {
            passengerAttachment = heights[0];
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            range = chunks;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, width, height, passengerAttachment == 0 ? height * 0.75F : passengerAttachment, range);
        }
    }
}
