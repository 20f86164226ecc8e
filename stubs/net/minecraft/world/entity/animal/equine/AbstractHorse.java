// Stand-in for Minecraft's AbstractHorse: taming, saddle, feeding, grazing, rearing and riding by the rider's input.
package net.minecraft.world.entity.animal.equine;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHorse extends Animal {
    private static final EntityDataAccessor<Byte> FLAGS = SynchedEntityData.defineId(AbstractHorse.class, EntityDataSerializers.BYTE);
    private static final int TAME = 2, EATING = 16, STANDING = 32;
    private EntityReference<LivingEntity> owner;
    private int eatingTicks;
    protected float playerJumpPendingScale;
    protected boolean allowStandSliding, canGallop = true;
    public int tailCounter;
    protected int gallopSoundCounter;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return new AttributeSupplier.Builder().maxHealth(22).movementSpeed(0.225).jumpStrength(0.7);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FLAGS, (byte) 0);
    }

    private boolean flag(int bit) { return (entityData.get(FLAGS) & bit) != 0; }

    private void setFlag(int bit, boolean on) {
        byte flags = entityData.get(FLAGS);
        entityData.set(FLAGS, (byte) (on ? flags | bit : flags & ~bit));
    }

    /**
     * The game's horse also registers panic, follow-parent and look goals; here only breeding and
     * strolling run.
     */
    @Override protected void registerGoals() {
        goalSelector.addGoal(2, new BreedGoal());
        goalSelector.addGoal(6, new RandomStrollGoal(this, 0.7));
    }

    @Override public float maxUpStep() { return 1.0F; }

    // ---- taming and saddle ----

    public boolean isTamed() { return flag(TAME); }

    public void setTamed(boolean tamed) { setFlag(TAME, tamed); }

    public EntityReference<LivingEntity> getOwnerReference() { return owner; }

    public void tameWithName(Player player) {
        owner = EntityReference.of(player);
        setTamed(true);
    }

    public boolean isSaddled() { return !getItemBySlot(EquipmentSlot.SADDLE).isEmpty(); }

    @Override public LivingEntity getControllingPassenger() {
        return isSaddled() && !getPassengers().isEmpty() && getPassengers().getFirst() instanceof Player rider ? rider : null;
    }

    // ---- interaction and feeding ----

    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (isVehicle()) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.isEmpty()) {
            if (isFood(stack)) return fedFood(player, stack);
            if (stack.is(Items.SADDLE)) return equip(EquipmentSlot.SADDLE, stack, player);
            if (stack.is(Items.IRON_HORSE_ARMOR)) return equip(EquipmentSlot.BODY, stack, player);
            return InteractionResult.PASS;
        }
        if (isBaby()) return InteractionResult.PASS;
        // Here any player can mount an untamed horse and riding never tames it, whereas in the
        // game riding raises the horse's temper until it is tamed or throws the rider off.
        if (!level().isClientSide()) player.startRiding(this);
        return InteractionResult.SUCCESS;
    }

    private InteractionResult equip(EquipmentSlot slot, ItemStack stack, Player player) {
        if (!isTamed() || isBaby() || !canUseSlot(slot) || !getItemBySlot(slot).isEmpty()) return InteractionResult.PASS;
        setItemSlot(slot, stack.copyWithCount(1));
        stack.consume(1, player);
        if (slot == EquipmentSlot.SADDLE) playSound(SoundEvents.HORSE_SADDLE, 0.5F, 1.0F);
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Sugar and hay bales are horse food in the game but not in this stub.
     */
    @Override public boolean isFood(ItemStack stack) {
        return stack.is(Items.WHEAT) || stack.is(Items.APPLE) || stack.is(Items.GOLDEN_CARROT) || stack.is(Items.GOLDEN_APPLE)
                || stack.is(Items.ENCHANTED_GOLDEN_APPLE);
    }

    /** Heals, grows a foal and, for golden food, puts a tamed adult in love; the item is eaten if any of that happened. */
    public InteractionResult fedFood(Player player, ItemStack stack) {
        boolean golden = stack.is(Items.GOLDEN_CARROT) || stack.is(Items.GOLDEN_APPLE) || stack.is(Items.ENCHANTED_GOLDEN_APPLE);
        float heal = stack.is(Items.WHEAT) ? 2 : stack.is(Items.APPLE) ? 3 : stack.is(Items.GOLDEN_CARROT) ? 4 : 10;
        boolean ate = false;
        if (getHealth() < getMaxHealth()) {
            heal(heal);
            ate = true;
        }
        if (isBaby()) {
            setAge(Math.min(0, getAge() + (golden ? 240 : 60)));
            ate = true;
        }
        if (golden && isTamed() && getAge() == 0 && canFallInLove()) {
            setInLove(player);
            ate = true;
        }
        if (!ate) return InteractionResult.PASS;
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        stack.consume(1, player);
        playSound(getEatingSound(), 1.0F, 1.0F);
        return InteractionResult.SUCCESS_SERVER;
    }

    protected SoundEvent getEatingSound() { return SoundEvents.HORSE_EAT; }

    @Override public boolean canMate(Animal other) {
        return other instanceof AbstractHorse horse && super.canMate(other) && canParent() && horse.canParent();
    }

    private boolean canParent() { return !isVehicle() && !isPassenger() && isTamed() && !isBaby() && isInLove(); }

    protected void setOffspringAttributes(AgeableMob partner, AbstractHorse child) {
        // The stand-in keeps attributes per entity type, so a foal already has its kind's values.
    }

    // ---- grazing and rearing ----

    public boolean isEating() { return flag(EATING); }

    public boolean isStanding() { return flag(STANDING); }

    public void standIfPossible() { if (onGround() && !isVehicle()) setFlag(STANDING, true); }

    public void clearStanding() { setFlag(STANDING, false); }

    @Override public void aiStep() {
        super.aiStep();
        if (eatingTicks > 0 && --eatingTicks == 0) setFlag(EATING, false);
        if (eatingTicks == 0 && !isVehicle() && onGround() && getNavigation().isDone() && random.nextInt(300) == 0
                && level().getBlockState(getOnPos()).is(Blocks.GRASS_BLOCK)) {
            eatingTicks = 50;
            setFlag(EATING, true);
        }
        if (tailCounter > 0) tailCounter--;
    }

    // ---- riding ----

    @Override public void travel(Vec3 input) {
        if (isAlive() && getControllingPassenger() instanceof Player rider) {
            tickRidden(rider, input);
            Vec3 ridden = getRiddenInput(rider, input);
            if (playerJumpPendingScale > 0 && onGround()) {
                executeRidersJump(playerJumpPendingScale, ridden);
                playerJumpPendingScale = 0;
            }
            travelWithSpeed(ridden, (float) getMovementSpeed());
        } else {
            super.travel(input);
        }
    }

    @Override protected void tickRidden(Player rider, Vec3 input) {
        setYRot(rider.getYRot());
        setXRot(rider.getXRot() * 0.5F);
        setYBodyRot(getYRot());
        setYHeadRot(getYRot());
    }

    @Override protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        return new Vec3(rider.xxa * 0.5F, 0, rider.zza <= 0 ? rider.zza * 0.25F : rider.zza);
    }

    public boolean canJump() { return isSaddled(); }

    /**
     * The game maps the charge nonlinearly, as 0.4 plus a share up to a charge of 90 and full
     * power from 90 on; here the mapping is linear, so a charge of 45 gives 0.45 instead of 0.6.
     */
    public void onPlayerJump(int amount) { playerJumpPendingScale = Math.clamp(amount, 0, 100) / 100.0F; }

    public void handleStartJump(int power) { allowStandSliding = true; }

    public void handleStopJump() { allowStandSliding = false; }

    /**
     * The game's jump also applies the block jump factor and adds a forward push while the rider
     * presses forward; this stub only sets the vertical speed.
     */
    protected void executeRidersJump(float amount, Vec3 input) {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x(), attributes.jumpStrength() * amount, v.z());
        playJumpSound();
    }

    protected void playJumpSound() { playSound(SoundEvents.HORSE_JUMP, 0.4F, 1.0F); }

    // ---- saving and mirroring ----

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Tame", isTamed());
        if (owner != null) output.putString("Owner", owner.uuid().toString());
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setTamed(input.getBooleanOr("Tame", false));
        String id = input.getStringOr("Owner", "");
        owner = id.isEmpty() ? null : new EntityReference<>(UUID.fromString(id));
    }

    @Override public void copyStateFrom(Entity server) {
        super.copyStateFrom(server);
        owner = ((AbstractHorse) server).owner;
    }
}
