// Stand-in for Minecraft's LivingEntity: health, damage and death, equipment, item use over ticks and walking physics.
package net.minecraft.world.entity;

import java.util.EnumMap;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Damage here takes no account of armour, effects or damage type, and health and speed come
 * straight from the type's defaults with no attribute modifiers, unlike Minecraft's LivingEntity.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    protected final AttributeSupplier attributes;
    public float yBodyRot, yHeadRot, xxa, yya, zza;
    protected boolean jumping;
    private float speed;
    private int noJumpDelay, invulnerableTime, deathTime, airSupply = 300;
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = AttributeSupplier.forType(type);
        if (attributes == null) throw new IllegalStateException("No default attributes for " + type);
        entityData.set(DATA_HEALTH, (float) attributes.maxHealth());
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH, 1.0F); }

    public float getHealth() { return entityData.get(DATA_HEALTH); }

    public void setHealth(float health) { entityData.set(DATA_HEALTH, Math.clamp(health, 0.0F, getMaxHealth())); }

    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }

    public float getMaxHealth() { return (float) attributes.maxHealth(); }

    public double getMovementSpeed() { return attributes.movementSpeed(); }

    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0; }

    public boolean isBaby() { return false; }

    @Override public float getScale() { return isBaby() ? 0.5F : 1.0F; }

    public void setYBodyRot(float yaw) { yBodyRot = yaw; }

    public void setYHeadRot(float yaw) { yHeadRot = yaw; }

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    public float getSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public int getAirSupply() { return airSupply; }

    public int getMaxAirSupply() { return 300; }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public boolean canUseSlot(EquipmentSlot slot) { return true; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    // ---- using an item over ticks ----

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public ItemStack getUseItem() { return useItem; }

    public InteractionHand getUsedItemHand() { return usedHand; }

    public int getUseItemRemainingTicks() { return useItemRemaining; }

    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }

    public float getTicksUsingItem(float partialTick) { return isUsingItem() ? getTicksUsingItem() + partialTick : 0.0F; }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public void releaseUsingItem() {
        if (isUsingItem()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    private void updatingUsingItem() {
        if (!isUsingItem()) return;
        ItemStack stack = useItem;
        if (getItemInHand(usedHand) != stack) {
            stopUsingItem();
            return;
        }
        stack.onUseTick(level(), this, useItemRemaining);
        if (isUsingItem() && --useItemRemaining <= 0) {
            ItemStack result = stack.finishUsingItem(level(), this);
            stopUsingItem();
            if (result != stack) setItemInHand(usedHand, result);
        }
    }

    // ---- health ----

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive() || invulnerableTime > 0) return false;
        // The game grants 20 ticks of invulnerability and still lets a bigger hit through, for the
        // difference, while more than 10 ticks remain; this stub blocks every hit for 10 ticks.
        invulnerableTime = 10;
        setHealth(getHealth() - amount);
        if (getHealth() <= 0) die(source);
        return true;
    }

    /**
     * Unlike the game, dying here drops no loot or experience and sends no death message; only the
     * death timer restarts.
     */
    public void die(DamageSource source) { deathTime = 0; }

    @Override public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((fallDistance - 3.0) * multiplier);
        return damage > 0 && level() instanceof ServerLevel server && hurtServer(server, source, damage);
    }

    // ---- ticking ----

    @Override public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (invulnerableTime > 0) invulnerableTime--;
        // Air bottoms out at -20 here and never causes drowning damage, whereas the game hurts the
        // entity at that point and resets its air to 0.
        airSupply = isEyeInFluid(FluidTags.WATER) ? Math.max(-20, airSupply - 1) : Math.min(getMaxAirSupply(), airSupply + 4);
        if (getHealth() <= 0) {
            if (++deathTime >= 20) remove(RemovalReason.KILLED);
            return;
        }
        updatingUsingItem();
        aiStep();
    }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        serverAiStep();
        if (isPassenger()) return;
        if (jumping && onGround() && noJumpDelay == 0 && !isInWater()) {
            setDeltaMovement(getDeltaMovement().x(), 0.42, getDeltaMovement().z());
            noJumpDelay = 10;
        }
        travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() {}

    /** Walks by the input in the body's frame: on the ground the pace settles at the speed, in the air and water it drifts. */
    public void travel(Vec3 input) { travelWithSpeed(input, getSpeed()); }

    protected void travelWithSpeed(Vec3 input, float walkSpeed) {
        if (isInWater()) {
            setDeltaMovement(getDeltaMovement().add(relative(input, 0.02F)));
            move(MoverType.SELF, getDeltaMovement());
            resetFallDistance();
            Vec3 v = getDeltaMovement().scale(0.8);
            // A swimmer pushing against the shore climbs out.
            if (horizontalCollision) v = new Vec3(v.x(), 0.5, v.z());
            if (!isNoGravity()) v = v.add(0, this instanceof Mob || jumping ? 0.02 : -0.02, 0);
            setDeltaMovement(v);
            return;
        }
        boolean ground = onGround();
        double friction = ground ? 0.546 : 0.91;
        // Ground acceleration here is the speed times one minus friction, not the game's
        // block-friction formula; for example, speed 0.1 adds 0.1 × 0.454 = 0.0454 per tick.
        setDeltaMovement(getDeltaMovement().add(relative(input, (float) (walkSpeed * (ground ? 1 - friction : 0.1)))));
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double vy = isNoGravity() ? v.y() * 0.98 : (v.y() - 0.08) * 0.98;
        setDeltaMovement(v.x() * friction, vy, v.z() * friction);
    }

    private Vec3 relative(Vec3 input, float accel) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) return Vec3.ZERO;
        Vec3 in = (length > 1 ? input.normalize() : input).scale(accel);
        double sin = Math.sin(Math.toRadians(getYRot())), cos = Math.cos(Math.toRadians(getYRot()));
        return new Vec3(in.x() * cos - in.z() * sin, in.y(), in.z() * cos + in.x() * sin);
    }

    protected void tickRidden(Player rider, Vec3 input) {}

    protected Vec3 getRiddenInput(Player rider, Vec3 input) { return input; }

    // ---- saving and mirroring ----

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", getHealth());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) output.tag().put("Equip_" + slot.name(), stack.save());
        }
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        for (EquipmentSlot slot : EquipmentSlot.values())
            input.tag().getCompound("Equip_" + slot.name()).ifPresent(tag -> setItemSlot(slot, ItemStack.load(tag)));
    }

    @Override public void copyStateFrom(Entity server) {
        super.copyStateFrom(server);
        LivingEntity living = (LivingEntity) server;
        yBodyRot = living.yBodyRot;
        yHeadRot = living.yHeadRot;
        airSupply = living.airSupply;
        equipment.clear();
        equipment.putAll(living.equipment);
        useItem = living.useItem;
        useItemRemaining = living.useItemRemaining;
        usedHand = living.usedHand;
    }
}
