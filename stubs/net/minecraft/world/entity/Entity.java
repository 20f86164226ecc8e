// Stand-in for Minecraft's Entity: position, motion with block collision, riding, synced data and saving.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean shouldDestroy() { return destroy; }
    }

    private int id = nextId++;
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean onGround, noGravity, invisible, silent;
    public boolean horizontalCollision, verticalCollision, needsSync;
    public int tickCount;
    public double fallDistance;
    protected final RandomSource random = RandomSource.create();
    protected UUID uuid = new UUID(random.nextLong(), random.nextLong());
    protected final SynchedEntityData entityData;
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Component customName;
    private AABB bb;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    /** Host: a new session numbers its entities from 1 again. */
    public static void resetIds() { nextId = 1; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public EntityType<?> getType() { return type; }

    public RandomSource getRandom() { return random; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public SynchedEntityData getEntityData() { return entityData; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockZ() { return (int) Math.floor(z); }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public BlockPos getOnPos() { return BlockPos.containing(x, y - 0.2, z); }

    public ChunkPos chunkPosition() { return new ChunkPos(getBlockX() >> 4, getBlockZ() >> 4); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = getBbWidth() / 2, h = getBbHeight();
        bb = new AABB(x - w, y, z - w, x + w, y + h, z + w);
    }

    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        resetFallDistance();
    }

    public float getBbWidth() { return type.width() * getScale(); }

    public float getBbHeight() { return type.height() * getScale(); }

    public float getScale() { return 1.0F; }

    public void refreshDimensions() { setPos(x, y, z); }

    public AABB getBoundingBox() { return bb; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public float getYRot() { return yRot; }

    public void setYRot(float yaw) { yRot = yaw; }

    public float getXRot() { return xRot; }

    public void setXRot(float pitch) { xRot = pitch; }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isSilent() { return silent; }

    public void setSilent(boolean silent) { this.silent = silent; }

    public boolean isSpectator() { return false; }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public RemovalReason getRemovalReason() { return removalReason; }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) {
        if (isRemoved()) return;
        if (reason.shouldDestroy()) ejectPassengers();
        setRemoved(reason);
        level.removeEntity(this, reason);
    }

    /** Host: marks the entity removed without telling its level (the level is taking it out itself). */
    public void setRemoved(RemovalReason reason) { removalReason = reason; }

    public Component getName() {
        if (customName != null) return customName;
        var id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return Component.translatable("entity." + id.getNamespace() + "." + id.getPath());
    }

    public void setCustomName(Component name) { customName = name; }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public double distanceToSqr(Vec3 p) { return distanceToSqr(p.x(), p.y(), p.z()); }

    public float getEyeHeight() { return getBbHeight() * 0.85F; }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * Looks for any water block inside the box on each call and ignores how high the water stands,
     * whereas Minecraft reports a flag that its base tick updates from fluid heights.
     */
    public boolean isInWater() {
        AABB box = bb.inflate(-0.001);
        for (int bx = (int) Math.floor(box.minX()); bx <= (int) Math.floor(box.maxX()); bx++)
            for (int by = (int) Math.floor(box.minY()); by <= (int) Math.floor(box.maxY()); by++)
                for (int bz = (int) Math.floor(box.minZ()); bz <= (int) Math.floor(box.maxZ()); bz++)
                    if (level.getBlockState(new BlockPos(bx, by, bz)).getBlock().fluid() == Fluid.WATER) return true;
        return false;
    }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return level.getFluidState(BlockPos.containing(getEyePosition())).is(fluid);
    }

    // ---- ticking and movement ----

    public void tick() { tickCount++; }

    /** Host: a passenger ticks after its vehicle and then sits where the vehicle puts it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    protected void positionRider(Entity passenger) {
        passenger.setPos(x, y + type.passengerAttachment() * getScale(), z);
    }

    public float maxUpStep() { return 0.6F; }

    /**
     * Handles only block collision, step-up and fall distance; Minecraft's move also handles
     * sneaking at edges, block effects and step sounds, none of which happen here.
     */
    public void move(MoverType moverType, Vec3 delta) {
        AABB start = bb;
        Vec3 moved = collide(start, delta);
        boolean blockedSideways = moved.x() != delta.x() || moved.z() != delta.z();
        if (blockedSideways && (onGround || delta.y() < 0 && moved.y() != delta.y()) && maxUpStep() > 0) {
            Vec3 up = collide(start, new Vec3(0, maxUpStep(), 0));
            Vec3 across = collide(start.move(up), new Vec3(delta.x(), 0, delta.z()));
            Vec3 down = collide(start.move(up).move(across), new Vec3(0, -maxUpStep() + Math.min(0, delta.y()), 0));
            Vec3 stepped = up.add(across).add(down);
            if (stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr()) moved = stepped;
        }
        horizontalCollision = moved.x() != delta.x() || moved.z() != delta.z();
        verticalCollision = moved.y() != delta.y();
        onGround = verticalCollision && delta.y() < 0 || moved.y() > 0 && delta.y() <= 0;
        setPos(x + moved.x(), y + moved.y(), z + moved.z());
        Vec3 v = deltaMovement;
        deltaMovement = new Vec3(moved.x() != delta.x() ? 0 : v.x(), verticalCollision ? 0 : v.y(), moved.z() != delta.z() ? 0 : v.z());
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0F, DamageSource.fall());
            fallDistance = 0;
        } else if (moved.y() < 0) {
            fallDistance -= moved.y();
        }
    }

    /**
     * Resolves Y, then X, then Z, whereas Minecraft resolves Y first and then whichever of X and Z
     * moves farther.
     */
    private Vec3 collide(AABB box, Vec3 delta) {
        List<AABB> blocks = level.getBlockCollisions(box.expandTowards(delta));
        double dy = delta.y();
        for (AABB b : blocks) dy = clip(b, box, dy, 1);
        box = box.move(0, dy, 0);
        double dx = delta.x();
        for (AABB b : blocks) dx = clip(b, box, dx, 0);
        box = box.move(dx, 0, 0);
        double dz = delta.z();
        for (AABB b : blocks) dz = clip(b, box, dz, 2);
        return new Vec3(dx, dy, dz);
    }

    private static double clip(AABB block, AABB box, double d, int axis) {
        boolean overlapX = block.maxX() > box.minX() && block.minX() < box.maxX();
        boolean overlapY = block.maxY() > box.minY() && block.minY() < box.maxY();
        boolean overlapZ = block.maxZ() > box.minZ() && block.minZ() < box.maxZ();
        double bMin, bMax, min, max;
        switch (axis) {
            case 0 -> { if (!overlapY || !overlapZ) return d; bMin = block.minX(); bMax = block.maxX(); min = box.minX(); max = box.maxX(); }
            case 1 -> { if (!overlapX || !overlapZ) return d; bMin = block.minY(); bMax = block.maxY(); min = box.minY(); max = box.maxY(); }
            default -> { if (!overlapX || !overlapY) return d; bMin = block.minZ(); bMax = block.maxZ(); min = box.minZ(); max = box.maxZ(); }
        }
        if (d > 0 && max <= bMin + 1.0E-7) return Math.min(d, bMin - max);
        if (d < 0 && min >= bMax - 1.0E-7) return Math.max(d, bMax - min);
        return d;
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) { return false; }

    public void resetFallDistance() { fallDistance = 0; }

    /**
     * Plays nothing here, unlike Minecraft, where the default plays the block's step sound; move
     * never calls it either.
     */
    protected void playStepSound(BlockPos pos, BlockState state) {}

    public void gameEvent(GameEvent event, Entity cause) {
        // The stand-in world has no game-event listeners (sculk sensors and the like) to notify.
    }

    // ---- interaction ----

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, x, y + 1.0, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    /**
     * Ignores relatives and setCamera, so every coordinate and angle is taken as absolute, unlike
     * Minecraft, which offsets the axes named in relatives from the current values.
     */
    public boolean teleportTo(ServerLevel destination, double tx, double ty, double tz, Set<Relative> relatives, float yaw,
            float pitch, boolean setCamera) {
        if (destination == level) {
            stopRiding();
            snapTo(tx, ty, tz, yaw, pitch);
            return true;
        }
        Entity copy = type.create(destination, EntitySpawnReason.DIMENSION_TRAVEL);
        if (copy == null) return false;
        copy.load(saveWithoutId(new CompoundTag()));
        copy.snapTo(tx, ty, tz, yaw, pitch);
        ejectPassengers();
        remove(RemovalReason.CHANGED_DIMENSION);
        destination.addFreshEntity(copy);
        return true;
    }

    // ---- riding ----

    public Entity getVehicle() { return vehicle; }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    public boolean isVehicle() { return !passengers.isEmpty(); }

    public boolean isPassenger() { return vehicle != null; }

    public LivingEntity getControllingPassenger() { return null; }

    public boolean startRiding(Entity newVehicle) {
        if (newVehicle == this || newVehicle.vehicle == this) return false;
        stopRiding();
        vehicle = newVehicle;
        newVehicle.passengers.add(this);
        newVehicle.positionRider(this);
        return true;
    }

    /**
     * Puts the rider 0.1 past the vehicle's +x side, unlike Minecraft, where a living rider gets
     * off at the vehicle's dismount location.
     */
    public void stopRiding() {
        if (vehicle == null) return;
        Entity old = vehicle;
        old.passengers.remove(this);
        vehicle = null;
        setPos(old.x + old.getBbWidth() / 2 + getBbWidth() / 2 + 0.1, old.y, old.z);
    }

    public void ejectPassengers() { for (Entity passenger : getPassengers()) passenger.stopRiding(); }

    // ---- saving ----

    /** Writes "id" and everything else; false for entities that are not saved with chunks (players). */
    public boolean save(CompoundTag tag) {
        // Writes removed entities too, unlike Minecraft, which skips an entity whose removal
        // reason says it should not be saved.
        if (!type.canSerialize() || isPassenger()) return false;
        tag.putString("id", net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }

    /**
     * Writes no custom name, fire, air or tags, which Minecraft also saves, so a name set with
     * setCustomName is lost after save and load.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putIntArray("UUID", new int[] {(int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
                (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()});
        tag.put("Pos", doubles(x, y, z));
        tag.put("Motion", doubles(deltaMovement.x(), deltaMovement.y(), deltaMovement.z()));
        ListTag rotation = new ListTag();
        rotation.add(new FloatTag(yRot));
        rotation.add(new FloatTag(xRot));
        tag.put("Rotation", rotation);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Silent", silent);
        tag.putBoolean("Invisible", invisible);
        tag.putDouble("FallDistance", fallDistance);
        addAdditionalSaveData(new ValueOutput(tag));
        ListTag riders = new ListTag();
        for (Entity passenger : passengers) {
            CompoundTag riderTag = new CompoundTag();
            passenger.vehicle = null;
            if (passenger.save(riderTag)) riders.add(riderTag);
            passenger.vehicle = this;
        }
        if (riders.size() > 0) tag.put("Passengers", riders);
        return tag;
    }

    public void load(CompoundTag tag) {
        tag.getIntArray("UUID").filter(w -> w.length == 4).ifPresent(w -> uuid = new UUID(
                (long) w[0] << 32 | w[1] & 0xffffffffL, (long) w[2] << 32 | w[3] & 0xffffffffL));
        ListTag pos = tag.getListOrEmpty("Pos"), motion = tag.getListOrEmpty("Motion"), rotation = tag.getListOrEmpty("Rotation");
        if (pos.size() == 3) setPos(d(pos, 0), d(pos, 1), d(pos, 2));
        if (motion.size() == 3) deltaMovement = new Vec3(d(motion, 0), d(motion, 1), d(motion, 2));
        if (rotation.size() == 2) {
            yRot = ((FloatTag) rotation.get(0)).value();
            xRot = ((FloatTag) rotation.get(1)).value();
        }
        onGround = tag.getBooleanOr("OnGround", false);
        noGravity = tag.getBooleanOr("NoGravity", false);
        silent = tag.getBooleanOr("Silent", false);
        invisible = tag.getBooleanOr("Invisible", false);
        fallDistance = tag.getDoubleOr("FallDistance", 0);
        readAdditionalSaveData(new ValueInput(tag));
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(new DoubleTag(v));
        return list;
    }

    private static double d(ListTag list, int i) {
        Tag tag = list.get(i);
        return ((DoubleTag) tag).value();
    }

    /** Host: the mirror copies what the server would send for this entity. */
    public void copyStateFrom(Entity server) {
        x = server.x;
        y = server.y;
        z = server.z;
        bb = server.bb;
        deltaMovement = server.deltaMovement;
        yRot = server.yRot;
        xRot = server.xRot;
        onGround = server.onGround;
        noGravity = server.noGravity;
        invisible = server.invisible;
        silent = server.silent;
        customName = server.customName;
        entityData.copyFrom(server.entityData);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "#" + id;
    }

}
