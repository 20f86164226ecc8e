/*
 * A horse-based mount that adds synced flight, flight stamina, horn regrowth and coat color, plus
 * wild herd behaviour. Each call to tickFlight first runs herd bookkeeping. It then takes one of
 * several paths: water reset, ground stamina recovery and takeoff charging, rider-steered flight,
 * or the autonomous loop in tickAutonomousFlight. That loop picks waypoints, hovers, lands and
 * hands velocity to avoidFlightObstacles. Herd members share alarms and colors through
 * nearby-entity queries, and whistle recall and AI goals start autonomous flight that landing-site
 * checks end. On the client, tick turns the synced flags into animation clips, touchdown timing
 * and local sounds.
 */
package in2bubble.flying.unicorns.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.util.GeckoLibUtil;

import in2bubble.flying.unicorns.In2bubble;
import in2bubble.flying.unicorns.UnicornSounds;
import in2bubble.flying.unicorns.item.UnicornWhistleItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Inherits riding, taming, saddling and breeding from Horse, and animation support from GeoEntity.
 * The synced accessors below carry the server's flight and horn state to clients so animationClip
 * can read it there.
 */
public final class UnicornEntity extends Horse implements GeoEntity {
    /**
     * Synced color id. When it is empty, chroma() derives the color from the UUID, so an unset
     * unicorn still shows a stable color.
     */
    private static final EntityDataAccessor<String> CHROMA = SynchedEntityData.defineId(UnicornEntity.class, EntityDataSerializers.STRING);
    /**
     * Home of a wild herd, or null. wildHerdMember and every herd query require it to be non-null.
     */
    private BlockPos herdHome;
    /**
     * Marks a member whose color diversifyHerdColors has already settled; it is persisted so a
     * reload does not reshuffle colors.
     */
    private boolean diverseHerdColor;
    /**
     * Countdown set by a player attack. While it is positive, waypoints flee away from herdThreat.
     */
    private int herdPanicTicks;
    /**
     * Alarm countdown refreshed to 120 whenever the periodic scan finds a monster near home.
     */
    private int herdMonsterTicks;
    /**
     * Set for the whole herd by a player attack. Escaping members skip the roam clamp, color
     * sharing and leisure-flight counting, and may be discarded once far away.
     */
    private boolean herdEscaping;
    /**
     * Ticks spent escaping. After 200 the unicorn may be discarded.
     */
    private int herdEscapeAge;
    /**
     * Only x and z are used, to aim the flee angle. It is saved and loaded with y = 0.
     */
    private Vec3 herdThreat = Vec3.ZERO;
    public UnicornChroma chroma() { String id = entityData.get(CHROMA); return id.isEmpty() ? UnicornChroma.fromUuid(getUUID()) : UnicornChroma.fromId(id); }
    public void setChroma(UnicornChroma chroma) { entityData.set(CHROMA, chroma.id); }

    /**
     * Returns a mood from 0 to 3 that changes every 2400 ticks, at a time staggered per unicorn by
     * the UUID-based offset in [0, 2200). For example, with hashCode 1024 at time 5000: bucket =
     * (5000 + 1024) / 2400 = 2, and 1024 >>> 8 = 4, so floorMod(6, 4) = 2. The mood indexes the
     * per-mood tables for flight duration, ground cooldown, wander chance and herd play; mood 2
     * also widens waypoints.
     */
    public static int activityMood(UUID id, long time) {
        int bucket = (int) ((time + Math.floorMod(id.hashCode(), 2200)) / 2400L);
        return Math.floorMod(bucket + (id.hashCode() >>> 8), 4);
    }
    /**
     * Because the mood depends on the UUID, members of one herd can be in different moods at the
     * same time.
     */
    private int herdMood() { return activityMood(getUUID(), level().getGameTime()); }
    /**
     * Caps how many adult residents fly for leisure at once at max(2, (n + 1) / 2). With 5 adults
     * the cap is 3, so takeoff is allowed while at most 2 are airborne. Non-members, escaping
     * members and members on monster alert are never capped.
     */
    private boolean roomForLeisureFlight() {
        if (!wildHerdMember() || herdEscaping || herdMonsterTicks > 0) return true;
        List<UnicornEntity> adults = level().getEntitiesOfClass(UnicornEntity.class, new AABB(herdHome).inflate(96), u -> u.isPeacefulHerdResident(herdHome) && !u.isBaby());
        return adults.stream().filter(UnicornEntity::isFlying).count() < Math.max(2, (adults.size() + 1) / 2);
    }
    /**
     * Gives each unsettled herd member a color no settled member uses. Only the member with the
     * lowest entity id in the group does the work, so each herd is assigned once rather than by
     * every member.
     */
    private void diversifyHerdColors() {
        List<UnicornEntity> group = level().getEntitiesOfClass(UnicornEntity.class, new AABB(herdHome).inflate(96), u -> u.isPeacefulHerdResident(herdHome));
        // Returns early when every resident is already settled or when some resident has a smaller
        // entity id than this one.
        if (group.stream().noneMatch(u -> !u.diverseHerdColor) || group.stream().anyMatch(u -> u.getId() < getId())) return;
        ArrayList<UnicornChroma> available = new ArrayList<>(List.of(UnicornChroma.values()));
        // Removes each settled member's color from the pool, leaving only unused colors.
        for (UnicornEntity u : group) if (u.diverseHerdColor) available.remove(u.chroma());
        // Sorting by UUID makes the order of assignment independent of the order the entity query
        // returns.
        group.sort(Comparator.comparing(Entity::getUUID));
        for (UnicornEntity u : group) if (!u.diverseHerdColor) {
            if (!available.isEmpty()) {
                // A member keeps its own color when that color is still free, so colors change
                // only where a clash exists.
                UnicornChroma color = available.contains(u.chroma()) ? u.chroma() : available.get(random.nextInt(available.size()));
                u.setChroma(color);
                available.remove(color);
            }
            // Once the pool is empty, remaining members are still marked settled and keep their
            // current color, so herds larger than the color count can repeat colors.
            u.diverseHerdColor = true;
        }
    }
    /**
     * A herd member must have a home, be wild and carry no rider; mounting a unicorn removes it
     * from all herd logic.
     */
    private boolean wildHerdMember() { return herdHome != null && isWildUnicorn() && !isVehicle(); }
    /** A calm, living wild member of the herd that has the given home. */
    public boolean isPeacefulHerdResident(BlockPos home) { return isAlive() && wildHerdMember() && !herdEscaping && home.equals(herdHome); }
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Captured before damage is applied, so the herd reacts according to the unicorn's state
        // at the moment of the hit.
        boolean wasWild = wildHerdMember();
        boolean hurt = super.hurtServer(level, source, amount);
        // Only a successful hit from a player on a wild member alarms the herd; mobs, the
        // environment and riders do not.
        if (hurt && wasWild && source.getEntity() instanceof Player attacker) {
            // Every living member sharing this home within 160 blocks, including this one, starts
            // fleeing from the attacker's position.
            for (UnicornEntity member : level.getEntitiesOfClass(UnicornEntity.class, new AABB(herdHome).inflate(160), u -> u.isAlive() && u.wildHerdMember() && herdHome.equals(u.herdHome))) {
                member.herdThreat = attacker.position();
                // Panic lasts 500 to 700 ticks, though tickHerdSafety keeps it pinned while
                // escaping.
                member.herdPanicTicks = 500 + member.random.nextInt(201);
                member.herdEscaping = true;
                member.herdEscapeAge = 0;
                member.getNavigation().stop();
                // beginAutonomousFlight does nothing in water or when exhausted, so such a member
                // stays grounded, but it still gets a flee waypoint for when it does fly.
                if (!member.isFlying()) member.beginAutonomousFlight(false);
                member.chooseAutonomousWaypoint();
            }
        }
        return hurt;
    }
    /**
     * Runs at the start of each tickFlight. It maintains the herd alarms and, while any alarm is
     * active or the unicorn has strayed, forces it into an unending autonomous flight.
     */
    private void tickHerdSafety() {
        // Non-members drop every alarm, so taming or mounting a fleeing unicorn calms it at once.
        if (!wildHerdMember()) {
            herdPanicTicks = herdMonsterTicks = 0;
            herdEscaping = false;
            return;
        }
        // Every 100 game ticks a calm member retries color assignment, which picks up newly joined
        // members.
        if (!herdEscaping && level().getGameTime() % 100 == 0) diversifyHerdColors();
        if (herdEscaping) {
            ++herdEscapeAge;
            // Pinning panic at 100 keeps flight and flee waypoints active for as long as the
            // escape lasts.
            herdPanicTicks = 100;
            // An escaped unicorn is removed after 200 ticks once it is over 96 blocks (9216 = 96²)
            // horizontally from home and no player is within 192 blocks.
            if (herdEscapeAge > 200
                    && herdHome.distToCenterSqr(getX(), herdHome.getY(), getZ()) > 9216
                    && level().getNearestPlayer(getX(), getY(), getZ(), 192, false) == null) {
                discard();
                return;
            }
            if (UnicornRecall.refreshEscapeTickets(level().getGameTime())) UnicornRecall.keepEscapeMoving(this);
        }
        if (herdPanicTicks > 0) --herdPanicTicks;
        if (herdMonsterTicks > 0) --herdMonsterTicks;
        // The monster scan runs every 20 ticks over 48 × 24 × 48 around home. The 120-tick alarm
        // outlasts that interval, so a monster that stays keeps the alarm continuous.
        if (tickCount % 20 == 0
                && !level().getEntitiesOfClass(Monster.class, new AABB(herdHome).inflate(48, 24, 48), m -> m.isAlive() && !m.isRemoved()).isEmpty()) {
            herdMonsterTicks = 120;
        }
        // Horizontal distance only: home's own Y is used, so altitude never counts toward
        // straying.
        boolean returning = herdHome.distToCenterSqr(getX(), herdHome.getY(), getZ())
                > UnicornHabitats.HERD_RETURN_RADIUS * UnicornHabitats.HERD_RETURN_RADIUS;
        if (herdPanicTicks > 0 || herdMonsterTicks > 0 || returning) {
            getNavigation().stop();
            if (!isFlying()) beginAutonomousFlight(false);
            // Setting the duration 100 ticks ahead of the current count keeps the duration-based
            // landing from ever firing while the alarm holds.
            if (autonomousFlight) {
                entityData.set(LANDING, false);
                autonomousFlightDuration = autonomousFlightTicks + 100;
                autonomousHoverTicks = 0;
                // Re-picks a waypoint after 30 ticks on the old one so the course follows the
                // latest flee or home center.
                if (autonomousWaypointTicks > 30) chooseAutonomousWaypoint();
            }
        }
    }

    /**
     * immutable() keeps a mutable position passed in from moving the home later. Persistence keeps
     * the herd from despawning, and the random 80 to 579 tick cooldown staggers the first flights
     * of a new herd.
     */
    public void setHerdHome(BlockPos home) {
        herdHome = home.immutable();
        setPersistenceRequired();
        autonomousGroundCooldown = 80 + random.nextInt(500);
    }

    /**
     * Synced copy of hornGrowthTicks. tick updates it only every 20 ticks, so clients see growth
     * in steps.
     */
    private static final EntityDataAccessor<Integer> HORN_GROWTH = SynchedEntityData.defineId(UnicornEntity.class, EntityDataSerializers.INT);
    /**
     * A horn takes 24000 ticks to regrow; a new unicorn starts fully grown.
     */
    public static final int HORN_REGROW_TICKS = 24000; private int hornGrowthTicks = HORN_REGROW_TICKS;
    public static final DataTicket<Float> HORN_RENDER = DataTicket.create("unicorn_horn_growth", Float.class);
    /**
     * Fraction from 0 to 1 computed from the synced value, so it is usable on the client.
     */
    public float hornGrowth() { return entityData.get(HORN_GROWTH) / (float) HORN_REGROW_TICKS; }
    /**
     * Only shears are handled here; any other item falls through to Horse interaction.
     */
    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack shears = player.getItemInHand(hand);
        if (!shears.is(Items.SHEARS)) return super.mobInteract(player, hand);
        // Shearing needs a living adult with a fully grown horn. Otherwise the click is still
        // reported as handled, so it does not reach horse handling.
        if (!isAlive() || isBaby() || entityData.get(HORN_GROWTH) < HORN_REGROW_TICKS) return InteractionResult.SUCCESS;
        if (level() instanceof ServerLevel server) {
            // Both the server counter and the synced value are reset, so the horn disappears on
            // clients at once instead of at the next 20-tick sync.
            hornGrowthTicks = 0;
            entityData.set(HORN_GROWTH, 0);
            spawnAtLocation(server, UnicornWhistleItem.bind(In2bubble.UNICORN_HORN, this));
            shears.hurtAndBreak(1, player, hand);
            server.playSound(null, getX(), getY(), getZ(), SoundEvents.SHEEP_SHEAR, getSoundSource(), 1.0F, 1.0F);
            gameEvent(GameEvent.SHEAR, player);
        }
        return InteractionResult.SUCCESS;
    }

    private static final EntityDataAccessor<Boolean> FLYING = SynchedEntityData.defineId(UnicornEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> LANDING = SynchedEntityData.defineId(UnicornEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> FORWARD_FLYING = SynchedEntityData.defineId(UnicornEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> ASCENDING = SynchedEntityData.defineId(UnicornEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Flight stamina in ticks, ranging from 0 to MAX_FLIGHT_STAMINA. Ridden flight drains 1 to 4
     * per tick, and ground rest restores 1 or 3 per tick.
     */
    private static final EntityDataAccessor<Integer> FLIGHT_STAMINA = SynchedEntityData.defineId(UnicornEntity.class, EntityDataSerializers.INT);
    private static final int MAX_FLIGHT_STAMINA = 2400; // 2 minutes of constant flight.
    /**
     * Set when ridden flight empties stamina. It is cleared only on the ground once stamina is
     * back to at least 480.
     */
    private static final EntityDataAccessor<Boolean> EXHAUSTED = SynchedEntityData.defineId(UnicornEntity.class, EntityDataSerializers.BOOLEAN);
    private static final int MIN_TAKEOFF_STAMINA = 480;
    /**
     * Each takeoff costs 160, so a launch at the 480 minimum leaves 320.
     */
    private static final int TAKEOFF_STAMINA_COST = 160;
    public boolean isFlying() { return entityData.get(FLYING); }
    public boolean isLanding() { return entityData.get(LANDING); }
    public boolean isForwardFlying() { return entityData.get(FORWARD_FLYING); }
    public boolean isAscending() { return entityData.get(ASCENDING); }
    public float flightStaminaFraction() { return entityData.get(FLIGHT_STAMINA) / (float) MAX_FLIGHT_STAMINA; }
    public boolean isFlightExhausted() { return entityData.get(EXHAUSTED); }
    /**
     * Wild means untamed, or tamed with no owner reference.
     */
    private boolean isWildUnicorn() { return !isTamed() || getOwnerReference() == null; }
    /**
     * Returns null unless an owner reference exists and resolves to a Player in this level.
     */
    private Player ownerPlayer() {
        if (getOwnerReference() == null) return null;
        LivingEntity owner = getOwnerReference().getEntity(level(), LivingEntity.class);
        return owner instanceof Player player ? player : null;
    }
    /**
     * Stores the rider's forward input and mirrors it to the synced flag so the client can pick
     * the fly clip.
     */
    public void setForwardHeld(boolean value) { forwardHeld = value; entityData.set(FORWARD_FLYING, value); }

    /**
     * Descent input. While flying, the landing flag also stays on for a fall glide or exhaustion,
     * so releasing descent cannot cancel those; descending also cancels ascent.
     */
    public void setDescending(boolean value) {
        descentHeld = value;
        if (!isFlying()) return;
        entityData.set(LANDING, value || fallGliding || isFlightExhausted());
        if (value) entityData.set(ASCENDING, false);
    }

    /**
     * Starts a recall only for the matching owner in the same level and only when no one rides the
     * unicorn. The flight lasts 1200 ticks unless a pad is reached.
     */
    public boolean beginWhistleRecall(Player player) {
        if (player.level() != level() || isVehicle() || getOwnerReference() == null || !getOwnerReference().matches(player)) return false;
        autonomousFlight = true; ownerBoundFlight = true; whistleRecall = true; setInvisible(false); refreshDimensions(); autonomousFlightTicks = 0; autonomousFlightDuration = 1200;
        // A landing pad is searched at once, so the first recall tick can already head for it.
        autonomousHoverTicks = 0; autonomousWaypointTicks = 0; whistleLandingValid = findSafeWhistleLanding(player);
        entityData.set(FLYING, true); entityData.set(LANDING, false); entityData.set(FORWARD_FLYING, true); entityData.set(ASCENDING, false);
        // airborneTicks of 31 skips the launch ramps, and flightLeftGround being true means
        // touching the ground ends the recall immediately.
        getNavigation().stop(); setOnGround(false); airborneTicks = 31; flightLeftGround = true; flightVertical = 0.0;
        // Keeps current horizontal speed but never starts below 0.22.
        fallGliding = false; descentHeld = false; flightSpeed = Math.max(0.22, Math.hypot(getDeltaMovement().x, getDeltaMovement().z));
        // Start the recall facing the calling player.
        autonomousHeading = (float) Math.toDegrees(Math.atan2(getX() - player.getX(), player.getZ() - getZ()));
        setNoGravity(true); return true;
    }

    /** Makes the unicorn visible and drops every flight state, leaving it standing still. */
    public void prepareForHiddenApproach() {
        // Also cancels any obstacle manoeuvre and the chosen pad. Stamina, rider input fields and
        // airborneTicks are left untouched.
        setInvisible(false); avoidanceTicks = 0; avoidanceVelocity = Vec3.ZERO;
        autonomousFlight = ownerBoundFlight = whistleRecall = whistleLandingValid = false;
        whistleLandingPos = null; autonomousHoverTicks = 0;
        entityData.set(FLYING, false); entityData.set(LANDING, false); entityData.set(FORWARD_FLYING, false); entityData.set(ASCENDING, false);
        setNoGravity(false); getNavigation().stop(); setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Jump pressed by the controlling rider of a saddled adult. Other riders or states are
     * ignored.
     */
    public void toggleFlight(Player rider) {
        if (getControllingPassenger() != rider || !isSaddled() || isBaby()) return;
        jumpHeld = true;
        // In water, or while the water latch holds, the press only sets the latch; tickFlight
        // clears it once jump is released, so a jump held while surfacing cannot launch.
        if (isInWater() || waterJumpLatch) {
            waterJumpLatch = true;
            groundJumpChargeTicks = 0;
            entityData.set(ASCENDING, false);
            return;
        }
        entityData.set(ASCENDING, true);
        if (isFlying()) {
            // An exhausted or empty unicorn answers jump by descending instead of climbing.
            if (isFlightExhausted() || entityData.get(FLIGHT_STAMINA) == 0) {
                jumpHeld = false;
                entityData.set(ASCENDING, false);
                entityData.set(LANDING, true);
                return;
            }
            // A fresh jump cancels a fall glide, so the rider can climb out of it; landing remains
            // only if descent is held.
            fallGliding = false;
            entityData.set(LANDING, descentHeld);
            return;
        }
        // On the ground, charging starts at 1 and tickFlight counts it toward the 10-tick takeoff
        // threshold; pressed in mid-air it starts at 0.
        groundJumpChargeTicks = onGround() ? 1 : 0;
    }

    public void releaseFlightControl(Player rider) {
        if (getControllingPassenger() != rider) return;
        jumpHeld = false;
        entityData.set(ASCENDING, false);
        // Keep ordinary vanilla horse jumps: pressing Space on the ground has no flight side effect.
        if (!isInWater() && !waterJumpLatch && !isFlying() && groundJumpChargeTicks > 0 && onGround()) {
            Vec3 v = getDeltaMovement();
            setDeltaMovement(v.x, Math.max(v.y, 0.46), v.z); playJumpSound(); needsSync = true;
        }
        groundJumpChargeTicks = 0;
        waterJumpLatch = false;
    }

    @Override
    public InteractionResult fedFood(Player player, ItemStack stack) {
        // Golden carrot restores 600, golden apple 1200 and enchanted golden apple the full 2400,
        // capped at the maximum. For example, 500 plus a carrot gives 1100, shown as 1100 × 100 /
        // 2400 = 45 percent after integer division.
        boolean enchantedApple = stack.is(Items.ENCHANTED_GOLDEN_APPLE);
        boolean goldenApple = stack.is(Items.GOLDEN_APPLE);
        boolean flightFood = stack.is(Items.GOLDEN_CARROT) || goldenApple || enchantedApple;
        int before = entityData.get(FLIGHT_STAMINA);
        InteractionResult vanilla = super.fedFood(player, stack);
        // Flight food always restores stamina; the item is taken here when vanilla feeding did not already use it.
        if (!flightFood || before >= MAX_FLIGHT_STAMINA) return vanilla;
        // The client reports success without changing stamina; the server applies it and syncs.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        // Taking the item only when vanilla did not keep one feeding from costing two items.
        if (!vanilla.consumesAction()) stack.consume(1, player);
        int restored = enchantedApple ? MAX_FLIGHT_STAMINA : goldenApple ? MAX_FLIGHT_STAMINA / 2 : 600;
        int after = Math.min(MAX_FLIGHT_STAMINA, before + restored);
        entityData.set(FLIGHT_STAMINA, after);
        if (!vanilla.consumesAction() && !isSilent()) level().playSound(null, blockPosition(), nextUnicornSound(UnicornSounds.Bank.EAT), getSoundSource(), 0.45F, 1.0F);
        player.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.stamina_restored", after * 100 / MAX_FLIGHT_STAMINA));
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Launches only out of water with no latch, not exhausted and with at least 480 stamina, then
     * spends 160 of it.
     */
    private void beginTakeoff() {
        if (isInWater() || waterJumpLatch || isFlightExhausted() || entityData.get(FLIGHT_STAMINA) < MIN_TAKEOFF_STAMINA) return;
        entityData.set(FLIGHT_STAMINA, Math.max(0, entityData.get(FLIGHT_STAMINA) - TAKEOFF_STAMINA_COST));
        double horizontal = Math.hypot(getDeltaMovement().x, getDeltaMovement().z);
        entityData.set(FLYING, true);
        entityData.set(LANDING, false);
        entityData.set(ASCENDING, true);
        // Zero airborne ticks starts the 30-tick launch curve in tickFlight.
        airborneTicks = 0;
        groundJumpChargeTicks = 0;
        // Keeps the run's momentum, with at least 0.28 horizontal speed.
        flightSpeed = Math.max(0.28, horizontal);
        flightVertical = 0.045;
        // flightLeftGround false stops the touchdown check from ending the flight while the
        // unicorn is still standing on the launch spot.
        flightLeftGround = false;
        setNoGravity(true);
    }

    /**
     * Chooses the next autonomous target. The steps override one another in order: random point,
     * herd home, flying friend, flee direction, roam clamp, then height. Casts the level to
     * ServerLevel, so it must run on the server.
     */
    private void chooseAutonomousWaypoint() {
        Player owner = ownerBoundFlight ? ownerPlayer() : null;
        double angle = random.nextDouble() * Math.PI * 2.0;
        // More than half the owner-bound circuits are tight loops around the player.
        boolean orbitOwner = ownerBoundFlight && owner != null && random.nextFloat() < 0.55F;
        // Owner orbits use a radius of 6 to 14 blocks; other flights use 8 to 21 around the
        // current position.
        double distance = orbitOwner ? 6.0 + random.nextDouble() * 8.0 : 8.0 + random.nextDouble() * 13.0;
        double centerX = orbitOwner ? owner.getX() : getX();
        double centerZ = orbitOwner ? owner.getZ() : getZ();
        if (isWildUnicorn() && herdHome != null) {
            centerX = herdHome.getX(); centerZ = herdHome.getZ();
            int mood = herdMood();
            // Herd flights center on home, 32 to 56 blocks out in mood 2 and 10 to 36 blocks
            // otherwise.
            distance = mood == 2 ? 32 + random.nextDouble() * 24 : 10 + random.nextDouble() * 26;
            // When calm, there is a 20 percent chance in mood 2 and 65 percent otherwise to circle
            // close to a random flying resident within 48 blocks instead.
            if (herdPanicTicks <= 0 && random.nextFloat() < (mood == 2 ? 0.20F : 0.65F)) {
                List<UnicornEntity> friends = level().getEntitiesOfClass(UnicornEntity.class, getBoundingBox().inflate(48),
                        u -> u != this && u.isFlying() && u.isPeacefulHerdResident(herdHome));
                if (!friends.isEmpty()) {
                    UnicornEntity friend = friends.get(random.nextInt(friends.size()));
                    centerX = friend.getX(); centerZ = friend.getZ(); distance = 5 + random.nextDouble() * 8;
                }
            }
            // Panic flees 96 to 144 blocks away, along the direction from the threat to this
            // unicorn with up to ±0.8 radians of jitter.
            if (herdPanicTicks > 0) { centerX = getX(); centerZ = getZ(); angle = Math.atan2(getZ() - herdThreat.z, getX() - herdThreat.x) + (random.nextDouble() - 0.5) * 1.6; distance = 96 + random.nextDouble() * 48; }
        }
        autonomousTargetX = centerX + Math.cos(angle) * distance;
        autonomousTargetZ = centerZ + Math.sin(angle) * distance;
        // Non-escaping members are pulled back onto the roam circle. With roam radius R, a target
        // 2R from home is scaled by R / d = 1/2 onto the circle along the same bearing.
        if (wildHerdMember() && !herdEscaping) {
            double ox = autonomousTargetX - herdHome.getX();
            double oz = autonomousTargetZ - herdHome.getZ();
            double d = Math.hypot(ox, oz);
            if (d > UnicornHabitats.HERD_ROAM_RADIUS) {
                autonomousTargetX = herdHome.getX() + ox * UnicornHabitats.HERD_ROAM_RADIUS / d;
                autonomousTargetZ = herdHome.getZ() + oz * UnicornHabitats.HERD_ROAM_RADIUS / d;
            }
        }
        // The heightmap value is the first free Y above the column's top motion-blocking block,
        // ignoring leaves.
        int ground = ((ServerLevel) level()).getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(autonomousTargetX), Mth.floor(autonomousTargetZ));
        // Cruise height is 3 to 6 blocks above ground for owner flights and 3.5 to 8 otherwise.
        autonomousTargetY = ground + (ownerBoundFlight ? 3.0 + random.nextDouble() * 3.0 : 3.5 + random.nextDouble() * 4.5);
        // Under a monster or panic alarm, the unicorn climbs 12 to 18 blocks above the higher of
        // ground and home.
        if (wildHerdMember() && (herdMonsterTicks > 0 || herdPanicTicks > 0)) autonomousTargetY = Math.max(ground, herdHome.getY()) + 12 + random.nextDouble() * 6.0;
        autonomousWaypointTicks = 0;
    }

    /**
     * Does nothing in water or when exhausted. Unlike beginTakeoff, it neither checks nor spends
     * stamina.
     */
    private void beginAutonomousFlight(boolean stayNearOwner) {
        if (isInWater() || isFlightExhausted()) return;
        ownerBoundFlight = stayNearOwner;
        // The waypoint is chosen before autonomousFlight is set, so it uses the new
        // ownerBoundFlight value.
        chooseAutonomousWaypoint();
        autonomousFlight = true;
        autonomousFlightTicks = 0;
        // Lasts 180 to 261 ticks near an owner and 240 to 520 otherwise.
        autonomousFlightDuration = stayNearOwner ? 180 + random.nextInt(82) : 240 + random.nextInt(281);
        if (wildHerdMember() && !herdEscaping) {
            int mood = herdMood();
            // Calm herd members use a mood-based base plus 0 to 159; mood 3 gives 580 to 739
            // ticks, the longest flights.
            autonomousFlightDuration = new int[]{180, 280, 400, 580}[mood] + random.nextInt(160);
        }
        autonomousHoverTicks = 0;
        entityData.set(FLYING, true);
        entityData.set(LANDING, false);
        entityData.set(FORWARD_FLYING, true);
        entityData.set(ASCENDING, false);
        airborneTicks = 0; flightSpeed = 0.18; flightVertical = 0.04; flightLeftGround = false;
        // Starting from the current yaw makes the first turn toward the waypoint gradual, at 3
        // degrees per tick.
        autonomousHeading = getYRot();
        setNoGravity(true);
    }

    /**
     * Runs each autonomous tick with no rider. It steers toward autonomousTarget, decides between
     * hovering and landing, sets velocity and rotation, then lets avoidFlightObstacles override.
     */
    private void tickAutonomousFlight() {
        ++autonomousFlightTicks;
        ++autonomousWaypointTicks;
        Player owner = ownerBoundFlight ? ownerPlayer() : null;
        // If the owner cannot be resolved, the duration shrinks to the current tick so the landing
        // test fires at once.
        if (ownerBoundFlight && owner == null) autonomousFlightDuration = autonomousFlightTicks;
        if (whistleRecall && owner != null) {
            // During a recall the pad is rechecked every 20 ticks, at ticks 1, 21, 41 and so on.
            // It is searched again if it is missing, more than 18 blocks from the owner, or no
            // longer safe.
            if (autonomousFlightTicks % 20 == 1 && (!whistleLandingValid || whistleLandingPos == null
                    || owner.distanceToSqr(Vec3.atCenterOf(whistleLandingPos)) > 18 * 18 || !isSafeLandingSite((ServerLevel) level(), whistleLandingPos))) {
                whistleLandingValid = findSafeWhistleLanding(owner);
                if (!whistleLandingValid) { whistleLandingPos = null; entityData.set(LANDING, false); }
            }
            if (whistleLandingValid && whistleLandingPos != null) {
                autonomousTargetX = whistleLandingPos.getX() + 0.5;
                autonomousTargetZ = whistleLandingPos.getZ() + 0.5;
                // The approach aims 3.2 blocks above the pad; the landing branch later lowers it.
                autonomousTargetY = whistleLandingPos.getY() + 3.2;
            } else {
                // Without a pad, the unicorn circles the owner at radius 7 and height 7. The
                // entity id offsets the phase so several recalled unicorns spread around the
                // circle.
                double phase = (tickCount + getId() * 17) * 0.045;
                autonomousTargetX = owner.getX() + Math.cos(phase) * 7.0;
                autonomousTargetZ = owner.getZ() + Math.sin(phase) * 7.0;
                autonomousTargetY = owner.getY() + 7.0;
            }
            // Zeroing these counters keeps the hover and waypoint logic from taking over a recall.
            autonomousWaypointTicks = 0; autonomousHoverTicks = 0;
        }
        double dx = autonomousTargetX - getX();
        double dz = autonomousTargetZ - getZ();
        double horizontal = Math.max(0.001, Math.hypot(dx, dz));
        // Herd safety covers panic, monster alerts, or being more than 72 blocks from home; it
        // overrides every landing rule below.
        boolean herdSafety = wildHerdMember() && (herdPanicTicks > 0 || herdMonsterTicks > 0 || herdHome.distToCenterSqr(getX(), herdHome.getY(), getZ()) > 72 * 72);
        // Ordinary flights land when the duration expires. A recall lands with a valid pad once
        // within 3.4 blocks of it horizontally, or by the duration once its owner is gone and no
        // pad is valid.
        boolean landing = isLanding() && (!whistleRecall || whistleLandingValid)
                || (!whistleRecall || owner == null && !whistleLandingValid) && autonomousFlightTicks >= autonomousFlightDuration
                || whistleRecall && whistleLandingValid && horizontal < 3.4;
        if (herdSafety) { landing = false; entityData.set(LANDING, false); }

        // Longer circuits naturally contain pauses: hover in place in the air instead of
        // immediately turning toward another waypoint.
        if (!whistleRecall && !landing && autonomousHoverTicks <= 0 && (horizontal < 2.4 || autonomousWaypointTicks > 120)) {
            if (!herdSafety && random.nextFloat() < (ownerBoundFlight ? 0.28F : 0.42F)) autonomousHoverTicks = 24 + random.nextInt(43);
            else chooseAutonomousWaypoint();
        }
        if (!landing && autonomousHoverTicks > 0) {
            --autonomousHoverTicks;
            entityData.set(FORWARD_FLYING, false);
            // The hover drifts by at most 0.035 horizontally and bobs about 0.018 vertically, with
            // the phase offset by entity id so neighbours do not move in sync.
            double phase = (tickCount + getId() * 29) * 0.075;
            double targetX = 0.035 * Math.sin(phase);
            double targetZ = 0.035 * Math.sin(phase * 1.31 + 0.8);
            flightVertical = approach(flightVertical, 0.018 * Math.sin(phase * 1.17), 0.007);
            Vec3 old = getDeltaMovement();
            setDeltaMovement(approach(old.x, targetX, 0.006), flightVertical, approach(old.z, targetZ, 0.006));
            setYRot(autonomousHeading);
            setYBodyRot(autonomousHeading);
            setYHeadRot(autonomousHeading);
            needsSync = true;
            if (autonomousHoverTicks == 0) chooseAutonomousWaypoint();
            // Returning here skips obstacle avoidance for the whole hover.
            return;
        }

        if (landing) {
            entityData.set(LANDING, true);
            entityData.set(FORWARD_FLYING, false);
            // A recall lands on the pad's top surface, and the horizontal error is recomputed
            // against the pad center.
            if (whistleRecall && whistleLandingPos != null) {
                autonomousTargetX = whistleLandingPos.getX() + 0.5;
                autonomousTargetZ = whistleLandingPos.getZ() + 0.5;
                autonomousTargetY = whistleLandingPos.getY() + 0.05;
                dx = autonomousTargetX - getX(); dz = autonomousTargetZ - getZ();
                horizontal = Math.max(0.001, Math.hypot(dx, dz));
            } else autonomousTargetY = ((ServerLevel) level()).getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(getX()), Mth.floor(getZ())) + 0.2;
        } else entityData.set(FORWARD_FLYING, true);
        // The first 28 airborne ticks are a climb-out at speed 0.24 with lift rising by 0.0025 per
        // tick, so tick 20 aims at 0.125.
        double targetSpeed = airborneTicks <= 28 ? 0.24 : landing ? 0.11 : 0.30;
        double targetVertical = airborneTicks <= 28 ? 0.075 + airborneTicks * 0.0025
                : landing ? -0.085
                : Mth.clamp((autonomousTargetY - getY()) * 0.055, -0.075, 0.105) + 0.012 * Math.sin((tickCount + getId() * 19) * 0.15);
        flightSpeed = approach(flightSpeed, targetSpeed, 0.012);
        flightVertical = approach(flightVertical, targetVertical, 0.009);

        if (!landing) {
            // atan2(-dx, dz) matches the heading vector (-sin h, cos h) used below. At 3 degrees
            // per tick, a full reversal takes 60 ticks.
            float desiredHeading = (float) Math.toDegrees(Math.atan2(-dx, dz));
            autonomousHeading = approachDegrees(autonomousHeading, desiredHeading, 3.0F);
        }
        double headingRadians = Math.toRadians(autonomousHeading);
        double headingX = -Math.sin(headingRadians);
        double headingZ = Math.cos(headingRadians);
        // Sway is applied perpendicular to the heading and is dropped while landing so the descent
        // stays straight.
        double sway = landing ? 0.0 : 0.025 * Math.sin((tickCount + getId() * 23) * 0.09);
        double vx = headingX * flightSpeed - headingZ * sway;
        double vz = headingZ * flightSpeed + headingX * sway;
        // A whistle recall settles exactly onto its landing pad: chase a small local
        // displacement for the last few blocks, then descend.
        if (whistleRecall && landing) {
            Vec3 old = getDeltaMovement();
            // Horizontal speed is 0.12 times the offset, clamped to ±0.16, so 2 blocks away aims
            // at 0.16 and 0.5 blocks at 0.06.
            vx = approach(old.x, Mth.clamp(dx * 0.12, -0.16, 0.16), 0.025);
            vz = approach(old.z, Mth.clamp(dz * 0.12, -0.16, 0.16), 0.025);
            if (horizontal > 0.6) autonomousHeading = approachDegrees(autonomousHeading,
                    (float) Math.toDegrees(Math.atan2(-dx, dz)), 3.0F);
            // Holds about 3 blocks above the pad until within 0.8 blocks horizontally, then sinks
            // at 0.085 per tick.
            flightVertical = approach(flightVertical,
                    horizontal < 0.8 ? -0.085 : Mth.clamp((autonomousTargetY + 3.0 - getY()) * 0.06, -0.04, 0.10), 0.009);
        }
        setDeltaMovement(vx, flightVertical, vz);
        // Avoidance may replace velocity, flightVertical and heading, so the rotation set
        // afterwards uses its result.
        if (autonomousFlight) avoidFlightObstacles();
        setYRot(autonomousHeading);
        setYBodyRot(autonomousHeading); setYHeadRot(autonomousHeading);
        // Positive pitch is nose-down.
        setXRot((float) Mth.clamp(-flightVertical * 38.0, -7.0, 7.0));
        needsSync = true;
    }

    /**
     * Public per-tick flight driver. Herd safety runs first because it may discard the unicorn,
     * which is then checked before any flight state changes.
     */
    public void tickFlight() {
        tickHerdSafety();
        if (whistleRecall) setInvisible(false); // A recalled unicorn is always visible.
        if (isRemoved()) return;
        Player rider = getControllingPassenger() instanceof Player player ? player : null;
        if (isInWater()) {
            // Water overrides every manual, autonomous or fall-triggered wing state.
            waterJumpLatch = jumpHeld;
            entityData.set(FLYING, false); entityData.set(LANDING, false); entityData.set(ASCENDING, false); entityData.set(FORWARD_FLYING, false);
            setNoGravity(false); groundJumpChargeTicks = groundRunTicks = riddenFallTicks = 0; flightSpeed = flightVertical = 0.0; flightLeftGround = fallGliding = false;
            autonomousFlight = ownerBoundFlight = whistleRecall = whistleLandingValid = false; whistleLandingPos = null;
            if (rider != null && jumpHeld) {
                // Swim upward while the jump key is held.
                Vec3 v = getDeltaMovement(); setDeltaMovement(v.x, Math.min(0.12, Math.max(0.0, v.y) + 0.04), v.z); needsSync = true;
            }
            return;
        }
        if (!jumpHeld) waterJumpLatch = false;

        // A far ridden fall is converted into gliding.
        if (!isFlying() && rider != null && !onGround() && !isInWater()) {
            if (riddenFallTicks++ == 0) riddenFallPeak = getY();
            riddenFallPeak = Math.max(riddenFallPeak, getY());
            if (riddenFallPeak - getY() > 1.6 && getDeltaMovement().y < -0.12) {
                fallGliding = true; autonomousFlight = false;
                entityData.set(FLYING, true); entityData.set(LANDING, true); entityData.set(ASCENDING, false);
                // airborneTicks of 31 skips the launch curve, and horizontal speed is kept up to
                // 0.34.
                airborneTicks = 31; flightLeftGround = true; flightVertical = -0.105; flightSpeed = Math.min(0.34, getDeltaMovement().horizontalDistance());
                groundJumpChargeTicks = 0; jumpHeld = false; setNoGravity(true);
            }
        } else riddenFallTicks = 0;

        if (staminaWarningCooldown > 0) --staminaWarningCooldown;
        if (!isFlying()) {
            // Exhaustion clears only on the ground with the takeoff minimum restored.
            if (onGround() && entityData.get(FLIGHT_STAMINA) >= MIN_TAKEOFF_STAMINA) entityData.set(EXHAUSTED, false);
            int stamina = entityData.get(FLIGHT_STAMINA);
            if (stamina < MAX_FLIGHT_STAMINA && onGround()) {
                // Standing still recovers faster than moving.
                int recovery = getDeltaMovement().horizontalDistanceSqr() < 0.0025 ? 3 : 1;
                if (isInWater()) recovery = 1;
                entityData.set(FLIGHT_STAMINA, Math.min(MAX_FLIGHT_STAMINA, stamina + recovery));
            }
            // The autonomous cooldown counts down only while not flying, so the AI goals cannot
            // restart flight mid-air.
            if (autonomousGroundCooldown > 0) --autonomousGroundCooldown;
            // The run counter needs a rider on the ground holding forward and is capped at 40.
            if (rider != null && onGround() && forwardHeld) groundRunTicks = Math.min(40, groundRunTicks + 1);
            else groundRunTicks = 0;
            if (jumpHeld && !waterJumpLatch && onGround()) {
                groundJumpChargeTicks = Math.min(20, groundJumpChargeTicks + 1);
                // Taking off while still on the ground requires an actual forward run,
                // not a stationary vertical jump, and the jump key held for half a second.
                if (forwardHeld && groundRunTicks >= 8 && groundJumpChargeTicks >= 10) {
                    // Warnings repeat at most every 40 ticks.
                    if (!isFlightExhausted() && entityData.get(FLIGHT_STAMINA) >= MIN_TAKEOFF_STAMINA) beginTakeoff();
                    else if (rider != null && staminaWarningCooldown == 0) {
                        rider.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.stamina_recovering"));
                        staminaWarningCooldown = 40; // Do not spam the overlay while the reserve rebuilds.
                    }
                }
            }
            // A successful takeoff falls through, so flight physics start on the same tick.
            if (!isFlying()) return;
        }

        ++airborneTicks;
        // Fall distance is cleared for the unicorn and its passengers on every flying tick, so
        // landing never deals fall damage.
        resetFallDistance();
        getPassengers().forEach(Entity::resetFallDistance);
        if (!onGround()) flightLeftGround = true;
        // Touchdown ends the flight only after the unicorn has really left the ground and more
        // than 12 ticks have passed, so the launch tick does not end it.
        if (onGround() && flightLeftGround && airborneTicks > 12) {
            // The mode flags are captured before the reset below clears them, so the cooldown and
            // arrival effects can still tell which flight ended.
            boolean completedAutonomousFlight = autonomousFlight;
            boolean completedOwnerFlight = ownerBoundFlight;
            boolean completedWhistleRecall = whistleRecall;
            Player recalledTo = completedWhistleRecall ? ownerPlayer() : null;
            entityData.set(FLYING, false); entityData.set(LANDING, false); entityData.set(ASCENDING, false);
            setNoGravity(false); flightSpeed = flightVertical = 0.0; jumpHeld = false; entityData.set(ASCENDING, false); groundRunTicks = 0; flightLeftGround = fallGliding = false; groundJumpChargeTicks = 0;
            autonomousFlight = ownerBoundFlight = whistleRecall = whistleLandingValid = false; whistleLandingPos = null; autonomousFlightTicks = 0; autonomousHoverTicks = 0;
            // Owner flights rest 300 to 600 ticks and other autonomous flights 160 to 400.
            if (completedAutonomousFlight) autonomousGroundCooldown = completedOwnerFlight ? 300 + random.nextInt(301) : 160 + random.nextInt(241);
            // Calm herd members rest by mood, from 900 to 1300 ticks in mood 0 down to 160 to 560
            // in mood 3.
            if (completedAutonomousFlight && wildHerdMember() && !herdEscaping) autonomousGroundCooldown = new int[]{900, 500, 280, 160}[herdMood()] + random.nextInt(401);
            // Arrival effects need the owner to still resolve at touchdown.
            if (recalledTo != null) {
                ((ServerLevel) level()).sendParticles(ParticleTypes.END_ROD, getX(), getY() + 0.8, getZ(), 18, 0.6, 0.7, 0.6, 0.025);
                if (!isSilent()) level().playSound(null, blockPosition(), nextUnicornSound(UnicornSounds.Bank.BOND), SoundSource.NEUTRAL, 0.35F, 1.0F);
                recalledTo.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.whistle_arrived", getName()));
            }
            return;
        }

        // Riding input overrides the autonomous loop immediately.
        if (rider != null && autonomousFlight) { autonomousFlight = ownerBoundFlight = whistleRecall = false; entityData.set(LANDING, false); }
        // With no rider, autonomous flight owns the whole tick.
        if (rider == null && autonomousFlight) { setNoGravity(true); tickAutonomousFlight(); return; }
        // A riderless or unsaddled unicorn that is not flying autonomously is forced down, and its
        // inputs are cleared.
        if (rider == null || !isSaddled()) {
            entityData.set(LANDING, true); forwardHeld = false; jumpHeld = false; entityData.set(FORWARD_FLYING, false);
        }
        setNoGravity(true);
        if (rider != null) {
            // Descent input, a glide or exhaustion each keep the landing state.
            entityData.set(LANDING, descentHeld || fallGliding || isFlightExhausted());
            entityData.set(FORWARD_FLYING, forwardHeld);
            int previousStamina = entityData.get(FLIGHT_STAMINA);
            int stamina = previousStamina;
            // Descending spends no stamina.
            int drain = isLanding() ? 0 : 1 + (forwardHeld ? 1 : 0) + (jumpHeld ? 2 : 0);
            stamina = Math.max(0, stamina - drain);
            entityData.set(FLIGHT_STAMINA, stamina);
            // Reaching 0 sets exhaustion, which forces a descent until it is cleared on the
            // ground.
            if (stamina == 0) entityData.set(EXHAUSTED, true);
            if (isFlightExhausted()) {
                entityData.set(LANDING, true);
                entityData.set(ASCENDING, false); jumpHeld = false;
                if (staminaWarningCooldown == 0) {
                    rider.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.stamina_exhausted"));
                    staminaWarningCooldown = 80;
                }
            } else if (previousStamina > 600 && stamina <= 600 && staminaWarningCooldown == 0) {
                rider.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.stamina_low"));
                staminaWarningCooldown = 80;
            }
            setYRot(rider.getYRot());
            // The body takes half the rider's pitch.
            setXRot(rider.getXRot() * 0.5F);
            setYBodyRot(getYRot());
            setYHeadRot(getYRot());
        }
        double yaw = Math.toRadians(rider == null ? getYRot() : rider.getYRot());
        Vec3 look = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        double horizontal = Math.sqrt(look.x * look.x + look.z * look.z);
        Vec3 old = getDeltaMovement();
        // Launch covers the first 30 airborne ticks unless the unicorn is exhausted.
        boolean takingOff = airborneTicks <= 30 && !isFlightExhausted();
        double targetSpeed;
        double targetVertical;
        if (takingOff) {
            // Launch takes 1.5 s: a smooth hop, not a hurried vertical strike.
            double u = airborneTicks / 30.0;
            // This is a smoothstep curve. At tick 15, u = 0.5 gives eased = 0.5, so the targets
            // are speed 0.50 and lift 0.115; at tick 30 they reach 0.64 and 0.18.
            double eased = u * u * (3.0 - 2 * u);
            targetSpeed = 0.36 + 0.28 * eased;
            targetVertical = 0.05 + 0.13 * eased;
        } else if (isLanding()) {
            // While landing, forward still carries 0.34 horizontally and the descent rate is
            // 0.105.
            targetSpeed = forwardHeld ? 0.34 : 0.0;
            targetVertical = -0.105;
        } else if (forwardHeld) {
            // Forward cruise is 0.66; holding jump climbs at 0.14, and otherwise the unicorn sinks
            // slowly with a bob.
            targetSpeed = 0.66;
            targetVertical = jumpHeld ? 0.14 : -0.035 + 0.014 * Math.sin((tickCount + getId() * 13) * 0.16);
        } else {
            targetSpeed = 0.0;
            // Without forward input, jump climbs at 0.145; otherwise the unicorn sinks gently
            // around -0.028.
            targetVertical = jumpHeld ? 0.145 : -0.028 + 0.022 * Math.sin((tickCount + getId() * 17) * 0.13);
        }
        // Launch eases speed and lift more slowly than normal flight, so the takeoff stays smooth.
        flightSpeed = approach(flightSpeed, targetSpeed, takingOff ? 0.022 : 0.055);
        flightVertical = approach(flightVertical, targetVertical, takingOff ? 0.012 : 0.010);

        double vx;
        double vz;
        if (!forwardHeld && !takingOff && !isLanding()) {
            // Without forward input, the body drifts gently in place.
            double phase = (tickCount + getId() * 31) * 0.055;
            double fx = horizontal < 0.0001 ? 0 : look.x / horizontal;
            double fz = horizontal < 0.0001 ? 1 : look.z / horizontal;
            // The drift is up to 0.018 along the look direction and 0.034 across it, eased in at
            // 0.008 per tick.
            double driftForward = 0.018 * Math.sin(phase * 0.73 + 0.4);
            double driftSide = 0.034 * Math.sin(phase * 1.17 + 1.1);
            double targetX = fx * driftForward - fz * driftSide;
            double targetZ = fz * driftForward + fx * driftSide;
            vx = approach(old.x, targetX, 0.008);
            vz = approach(old.z, targetZ, 0.008);
        } else {
            vx = horizontal < 0.0001 ? 0 : look.x / horizontal * flightSpeed;
            vz = horizontal < 0.0001 ? 0 : look.z / horizontal * flightSpeed;
        }
        setDeltaMovement(vx, flightVertical, vz);
        needsSync = true;
    }

    /**
     * Moves value toward target by at most amount and never past it. For example, approach(0.1,
     * 0.3, 0.055) is 0.155, and approach(0.29, 0.3, 0.055) is 0.3.
     */
    private static double approach(double value, double target, double amount) {
        return value < target ? Math.min(value + amount, target) : Math.max(value - amount, target);
    }

    /** Sweeps the body along the displacement and reports whether the whole path is free of collisions. */
    private boolean clearFlightCorridor(Vec3 displacement) {
        // A slight inflation turns near misses, rather than exact contact, into avoidance targets.
        AABB body = getBoundingBox().inflate(0.15);
        // The sweep samples every 0.4 blocks; a displacement of length 1.0 is checked at 1/3, 2/3
        // and the full move. A zero displacement tests only the current box.
        int steps = Math.max(1, (int) Math.ceil(displacement.length() / 0.4));
        for (int i = 1; i <= steps; ++i) {
            if (!level().noCollision(this, body.move(displacement.scale(i / (double) steps)))) return false;
        }
        return true;
    }

    /**
     * The escape velocity chosen by the last search, replayed while avoidanceTicks lasts.
     */
    private Vec3 avoidanceVelocity = Vec3.ZERO;
    private int avoidanceTicks;

    /**
     * Runs after the autonomous loop has set velocity. It keeps the velocity if the path is clear
     * 12 ticks ahead, replays a held manoeuvre, or searches for an escape velocity.
     */
    private void avoidFlightObstacles() {
        Vec3 desired = getDeltaMovement();
        // A terminal downward move is a surface contact, not a head collision. Let the landing branch
        // and vanilla collision resolve it, rather than converting every touchdown into a hover.
        if (isLanding() && desired.y <= 0 && clearLandingCorridor(desired.scale(12.0))) {
            avoidanceTicks = 0; avoidanceVelocity = Vec3.ZERO;
            return;
        }
        // Hold a clear manoeuvre for about a second before recomputing the flight line.
        if (avoidanceTicks > 0 && clearFlightCorridor(avoidanceVelocity.scale(10.0))) {
            --avoidanceTicks;
            setDeltaMovement(avoidanceVelocity); flightVertical = avoidanceVelocity.y;
            if (avoidanceVelocity.horizontalDistanceSqr() > 0.001) autonomousHeading = approachDegrees(autonomousHeading,
                    (float) Math.toDegrees(Math.atan2(-avoidanceVelocity.x, avoidanceVelocity.z)), 4.0F);
            entityData.set(LANDING, false); return;
        }
        avoidanceTicks = 0; entityData.set(ASCENDING, false);
        // A clear path is kept unless the last move collided horizontally.
        if (clearFlightCorridor(desired.scale(12.0)) && !horizontalCollision) return;

        Vec3 goal = new Vec3(autonomousTargetX - getX(), 0, autonomousTargetZ - getZ()).normalize();
        Vec3 best = null; double bestScore = -Double.MAX_VALUE;
        // Tests 8 headings times 3 vertical speeds, 24 candidates, each at horizontal speed 0.22
        // and checked 16 ticks ahead. The score is alignment with the goal plus 0.45 for climbing
        // or minus 0.50 for diving. Straight ahead climbing scores 1.45, 45 degrees level 0.707,
        // and straight ahead diving 0.5; ties keep the earlier candidate.
        for (int degrees : new int[]{0, 45, -45, 90, -90, 135, -135, 180}) {
            double angle = Math.toRadians(degrees);
            double x = goal.x * Math.cos(angle) - goal.z * Math.sin(angle);
            double z = goal.x * Math.sin(angle) + goal.z * Math.cos(angle);
            // Prefer climbing over the block; if the mane/horn is against the ceiling,
            // shoot into clear space below instead of freezing in mid-air.
            for (double rise : new double[]{0.18, 0.0, -0.10}) {
                Vec3 candidate = new Vec3(x * 0.22, rise, z * 0.22);
                if (!clearFlightCorridor(candidate.scale(16.0))) continue;
                double score = x * goal.x + z * goal.z + (rise > 0 ? 0.45 : rise < 0 ? -0.50 : 0.0);
                if (score > bestScore) { best = candidate; bestScore = score; }
            }
        }
        // When no direction is clear, climb straight up if possible.
        Vec3 up = new Vec3(0, 0.20, 0);
        if (best == null && clearFlightCorridor(up.scale(12.0))) best = up;
        // With nothing clear, velocity becomes zero, so the unicorn stops where it is and searches
        // again next tick.
        avoidanceVelocity = best == null ? Vec3.ZERO : best;
        avoidanceTicks = best == null ? 0 : 20;
        setDeltaMovement(avoidanceVelocity);
        flightVertical = avoidanceVelocity.y;
        entityData.set(LANDING, false);
        // Marks the climb animation only for climbs faster than 0.03 per tick.
        entityData.set(ASCENDING, flightVertical > 0.03);
    }

    // Keep a terminal drop from turning into an aggressive autonomous-avoidance loop in the last
    // block above its selected bed, while still separating it immediately if deeper terrain is entered.
    private boolean clearLandingCorridor(Vec3 displacement) {
        ServerLevel server = (ServerLevel) level();
        // The pad is the recall pad, or otherwise the ground surface under the unicorn's own
        // column.
        BlockPos pad = whistleRecall ? whistleLandingPos : new BlockPos(Mth.floor(getX()),
                server.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(getX()), Mth.floor(getZ())), Mth.floor(getZ()));
        if (pad == null || whistleRecall && !whistleLandingValid || !isSafeLandingSite(server, pad)) return false;
        double dx = getX() - (pad.getX() + 0.5), dz = getZ() - (pad.getZ() + 0.5);
        // Allows only a drop within 0.8 blocks horizontally of the pad center and not below the
        // pad's top.
        if (dx * dx + dz * dz > 0.8 * 0.8 || getY() < pad.getY() - 0.05) return false;
        AABB original = getBoundingBox();
        int steps = Math.max(1, (int) Math.ceil(displacement.length() / 0.25));
        for (int i = 1; i <= steps; ++i) {
            Vec3 offset = displacement.scale(i / (double) steps);
            // Probes are taken every 0.25 blocks. Their bottom is clamped to 0.01 above the pad,
            // so the pad itself never counts as an obstacle, while walls and overhangs inflated by
            // 0.15 still do.
            double bottom = Math.max(original.minY + offset.y, pad.getY() + 0.01);
            AABB probe = new AABB(original.minX + offset.x - 0.15, bottom, original.minZ + offset.z - 0.15,
                    original.maxX + offset.x + 0.15, bottom + original.getYsize() + 0.15, original.maxZ + offset.z + 0.15);
            if (!server.noCollision(this, probe)) return false;
        }
        return true;
    }

    /** While flying, the body moves by the velocity set by the flight logic instead of vanilla ground locomotion. */
    @Override
    public void travel(Vec3 input) {
        // MoverType.SELF still applies block collisions. In water, Horse travel takes over because
        // tickFlight has already cleared flight.
        if (isFlying() && !isInWater()) { move(MoverType.SELF, getDeltaMovement()); resetFallDistance(); return; }
        super.travel(input);
    }

    /**
     * Wrapping takes the shorter way round. For example, from 170 toward -170 the difference wraps
     * to 20, so a 3-degree step gives 173.
     */
    private static float approachDegrees(float value, float target, float amount) {
        float difference = Mth.wrapDegrees(target - value);
        return value + Mth.clamp(difference, -amount, amount);
    }

    /**
     * Searches rings at radii 3.5, 5.5, 7.5 and 9.5 around the owner, with 8 samples on the first
     * ring and 12 on the others, for at most 44 candidates. The first safe one is stored in
     * whistleLandingPos; on failure that field is left as it was.
     */
    private boolean findSafeWhistleLanding(Player owner) {
        ServerLevel server = (ServerLevel) level();
        // Camera yaw follows Minecraft's coordinate convention (south = +Z),
        // so the direction the player faces is (-sin(yaw), cos(yaw)).
        double facing = Math.toRadians(owner.getYRot());
        // A single jitter of up to ±0.225 radians rotates the whole search, so repeated searches
        // do not always pick the same spot.
        double jitter = (random.nextDouble() - 0.5) * 0.45;
        for (int ring = 0; ring < 4; ++ring) {
            double radius = 3.5 + ring * 2.0;
            int samples = ring == 0 ? 8 : 12;
            for (int i = 0; i < samples; ++i) {
                // Prefer the spot straight in front of the player, then alternate outward
                // to both sides, yielding one clear pad.
                double offset = i == 0 ? 0.0 : ((i + 1) / 2) * (i % 2 == 1 ? 1 : -1) * (Math.PI * 2.0 / samples);
                double angle = facing + offset + jitter;
                int x = Mth.floor(owner.getX() - Math.sin(angle) * radius);
                int z = Mth.floor(owner.getZ() + Math.cos(angle) * radius);
                // The candidate Y is the first free block above the column's surface, so the pad's
                // feet sit on top of the ground.
                int y = server.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos candidate = new BlockPos(x, y, z);
                if (isSafeLandingSite(server, candidate)) { whistleLandingPos = candidate; return true; }
            }
        }
        return false;
    }

    /**
     * A site passes three tests: a 3 × 3 footprint within one block of the center height with
     * solid ground and open body and head space, no liquid or dangerous block in a 9 × 9 area, and
     * no living monster within 14 blocks horizontally or 10 vertically.
     */
    private boolean isSafeLandingSite(ServerLevel server, BlockPos feet) {
        int centerY = feet.getY();
        for (int dx = -1; dx <= 1; ++dx) for (int dz = -1; dz <= 1; ++dz) {
            // The feet cell must belong to the same plateau/depression being surveyed.
            int surfaceY = server.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, feet.getX() + dx, feet.getZ() + dz);
            if (Math.abs(surfaceY - centerY) > 1) return false;
            BlockPos cell = new BlockPos(feet.getX() + dx, surfaceY, feet.getZ() + dz);
            BlockState ground = server.getBlockState(cell.below());
            BlockState body = server.getBlockState(cell);
            BlockState head = server.getBlockState(cell.above());
            // Ground must have a collision shape, body and head cells must have none, and none of
            // the three may be liquid or dangerous.
            if (ground.isAir() || ground.liquid() || ground.getCollisionShape(server, cell.below()).isEmpty()
                    || body.liquid() || head.liquid() || !body.getCollisionShape(server, cell).isEmpty()
                    || !head.getCollisionShape(server, cell.above()).isEmpty()
                    || isDangerousLandingBlock(ground) || isDangerousLandingBlock(body) || isDangerousLandingBlock(head)) return false;
        }
        // Avoid beautiful but lethal pads directly beside a pit or at a shoreline.
        // The feet can be 1-2 blocks below/above neighbouring columns, so inspect
        // the actual surrounding cells rather than assuming equal heightmap values.
        for (int dx = -4; dx <= 4; ++dx) for (int dz = -4; dz <= 4; ++dz) {
            int surfaceY = server.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, feet.getX() + dx, feet.getZ() + dz);
            for (int dy = -1; dy <= 1; ++dy) {
                BlockState nearby = server.getBlockState(new BlockPos(feet.getX() + dx, surfaceY + dy, feet.getZ() + dz));
                if (nearby.liquid() || isDangerousLandingBlock(nearby)) return false;
            }
        }
        // A landing zone occupied by a current monster is an ambush, not a calm handoff.
        AABB dangerZone = new AABB(feet).inflate(14.0, 10.0, 14.0);
        return server.getEntitiesOfClass(Monster.class, dangerZone, LivingEntity::isAlive).isEmpty();
    }

    /**
     * Ten blocks are matched by exact block type, so any state of them counts, such as lit or
     * unlit campfires.
     */
    private static boolean isDangerousLandingBlock(BlockState state) {
        return state.is(Blocks.LAVA) || state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.CAMPFIRE) || state.is(Blocks.SOUL_CAMPFIRE)
                || state.is(Blocks.CACTUS) || state.is(Blocks.SWEET_BERRY_BUSH) || state.is(Blocks.POWDER_SNOW)
                || state.is(Blocks.WITHER_ROSE);
    }

    /**
     * Leisure flight for wild unicorns and for tamed ones away from owner flight. It runs while
     * such a flight lasts, and touchdown clears autonomousFlight, which ends the goal.
     */
    private final class UnicornSkyWanderGoal extends Goal {
        UnicornSkyWanderGoal() { setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }
        @Override public boolean canUse() {
            // Each check succeeds with chance 1 / chance: 1 in 400 down to 1 in 35 by herd mood,
            // or 1 in 180 for non-members.
            int chance = wildHerdMember() ? new int[]{400, 220, 65, 35}[herdMood()] : 180;
            // The block two above the feet must be air, which keeps takeoff out of low spaces.
            return autonomousGroundCooldown <= 0 && !isVehicle() && !isBaby() && !isFlying()
                    && onGround() && !isInWater() && level().getBlockState(blockPosition().above(2)).isAir()
                    && random.nextInt(chance) == 0 && roomForLeisureFlight(); }
        @Override public boolean canContinueToUse() { return autonomousFlight && !ownerBoundFlight && !whistleRecall && isAlive() && !isVehicle(); }
        @Override public void start() { getNavigation().stop(); beginAutonomousFlight(false); }
        /**
         * If the goal is stopped mid-flight without a rider or recall, the duration is cut to now
         * and landing is set, so the unicorn descends instead of flying on without its goal.
         */
        @Override public void stop() {
            if (autonomousFlight && !whistleRecall && !ownerBoundFlight && !isVehicle()) {
                autonomousFlightDuration = autonomousFlightTicks;
                entityData.set(LANDING, true);
            }
        }
        @Override public boolean requiresUpdateEveryTick() { return true; }
    }

    /**
     * Flight near the owner for tamed unicorns. It starts with chance 1 in 360 when the owner is
     * in the same level within 48 blocks.
     */
    private final class UnicornOwnerFlightGoal extends Goal {
        UnicornOwnerFlightGoal() { setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }
        @Override public boolean canUse() {
            Player owner = ownerPlayer();
            return !isWildUnicorn() && owner != null && owner.level() == level() && autonomousGroundCooldown <= 0 && !isVehicle()
                    && !isBaby() && !isFlying() && onGround() && !isInWater()
                    && distanceToSqr(owner) < 48 * 48 && level().getBlockState(blockPosition().above(2)).isAir() && random.nextInt(360) == 0;
        }
        @Override public boolean canContinueToUse() {
            Player owner = ownerPlayer(); return !isWildUnicorn() && owner != null && owner.level() == level() && autonomousFlight && ownerBoundFlight && isAlive() && !isVehicle();
        }
        @Override public void start() { getNavigation().stop(); beginAutonomousFlight(true); }
        /**
         * An interrupted owner flight is brought down the same way as leisure flight.
         */
        @Override public void stop() {
            if (autonomousFlight && ownerBoundFlight && !whistleRecall && !isVehicle()) {
                autonomousFlightDuration = autonomousFlightTicks;
                entityData.set(LANDING, true);
            }
        }
        @Override public boolean requiresUpdateEveryTick() { return true; }
    }

    /** Wild herd wandering: walk to a peer, or back toward the home pasture when too far away. */
    private final class UnicornHerdPlayGoal extends Goal {
        private Vec3 target; private int remaining;
        UnicornHerdPlayGoal() { setFlags(EnumSet.of(Goal.Flag.MOVE)); }
        @Override public boolean canUse() {
            // Any alarm, flight, rider or water blocks herd walking, leaving movement to the
            // flight logic.
            if (herdHome == null || !isWildUnicorn() || isVehicle() || isFlying() || !onGround() || isInWater() || herdPanicTicks > 0 || herdMonsterTicks > 0) return false;
            // Beyond 48 blocks from home the unicorn always walks straight home; closer in, it
            // walks by mood chance, from 1 in 220 up to 1 in 35.
            boolean far = herdHome.distToCenterSqr(getX(), herdHome.getY(), getZ()) > 48 * 48;
            if (!far && random.nextInt(new int[]{220, 35, 85, 100}[herdMood()]) != 0) return false;
            target = Vec3.atBottomCenterOf(herdHome);
            if (!far) {
                List<UnicornEntity> friends = level().getEntitiesOfClass(UnicornEntity.class, getBoundingBox().inflate(48),
                        u -> u != UnicornEntity.this && u.isWildUnicorn() && !u.isFlying() && herdHome.equals(u.herdHome));
                if (friends.isEmpty()) return false;
                UnicornEntity friend = friends.get(random.nextInt(friends.size()));
                target = friend.position().add(random.nextInt(9) - 4, 0, random.nextInt(9) - 4);
                Vec3 home = Vec3.atBottomCenterOf(herdHome);
                Vec3 offset = target.subtract(home);
                // Targets more than 50 blocks from home are pulled onto the 50-block circle. For
                // example, an offset of (60, 80), length 100, becomes (30, 40).
                if (offset.horizontalDistanceSqr() > 50 * 50) target = new Vec3(home.x + offset.x * 50 / Math.sqrt(offset.horizontalDistanceSqr()), target.y, home.z + offset.z * 50 / Math.sqrt(offset.horizontalDistanceSqr()));
            }
            return true;
        }
        /**
         * The walk times out after 100 to 219 ticks, at speed 0.9 to 1.2.
         */
        @Override public void start() { remaining = 100 + random.nextInt(120); getNavigation().moveTo(target.x, target.y, target.z, 0.9 + random.nextDouble() * 0.3); }
        @Override public boolean canContinueToUse() { return remaining > 0 && !getNavigation().isDone() && isWildUnicorn() && !isFlying() && !isVehicle(); }
        @Override public void tick() { --remaining; }
        @Override public void stop() { getNavigation().stop(); }
    }

    /**
     * Occasional rearing on the ground that stops any current path.
     */
    private final class UnicornPlayGoal extends Goal {
        private int playfulTicks;
        UnicornPlayGoal() { setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }
        @Override public boolean canUse() {
            // Rearing happens only now and then, by chance.
            return !isVehicle() && !isFlying() && onGround() && !isBaby() && random.nextInt(420) == 0;
        }
        @Override public boolean canContinueToUse() { return playfulTicks > 0 && !isVehicle() && !isFlying(); }
        @Override public void start() {
            // Rears for 34 to 57 ticks. The tail counter is triggered when 18 ticks remain.
            playfulTicks = 34 + random.nextInt(24);
            getNavigation().stop();
            standIfPossible();
        }
        @Override public void tick() { --playfulTicks; if (playfulTicks == 18) tailCounter = 1; }
        @Override public void stop() { clearStanding(); }
    }

    /**
     * When goals share a control flag, lower priority numbers win. Herd walking at 2 outranks both
     * flight goals at 3, which outrank rearing at 4.
     */
    @Override
    protected void registerGoals() {
        super.registerGoals();
        goalSelector.addGoal(3, new UnicornSkyWanderGoal());
        goalSelector.addGoal(3, new UnicornOwnerFlightGoal());
        goalSelector.addGoal(4, new UnicornPlayGoal());
        goalSelector.addGoal(2, new UnicornHerdPlayGoal());
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        diverseHerdColor = input.getBooleanOr("DiverseHerdColor", false);
        // A missing color key falls back to the UUID-derived id.
        setChroma(UnicornChroma.fromId(input.getStringOr("UnicornChroma", UnicornChroma.fromUuid(getUUID()).id)));
        // Herd coordinates are read only when the home flag was saved.
        if (input.getBooleanOr("HasHerdHome", false)) herdHome = new BlockPos(input.getIntOr("HerdX", 0), input.getIntOr("HerdY", 64), input.getIntOr("HerdZ", 0));
        herdEscaping = input.getBooleanOr("HerdEscaping", false); herdEscapeAge = input.getIntOr("HerdEscapeAge", 0);
        herdThreat = new Vec3(input.getDoubleOr("HerdThreatX", 0), 0, input.getDoubleOr("HerdThreatZ", 0));
        // Horn ticks are clamped to 0 through 24000 and synced at once, rather than waiting for
        // the 20-tick update in tick.
        hornGrowthTicks = Mth.clamp(input.getIntOr("HornGrowthTicks", HORN_REGROW_TICKS), 0, HORN_REGROW_TICKS);
        entityData.set(HORN_GROWTH, hornGrowthTicks);
        // Saving is allowed in the middle of ascent/cruise, but a loaded unicorn starts as a grounded mount.
        setNoGravity(false);
        entityData.set(FLYING, false);
        entityData.set(LANDING, false);
        entityData.set(FORWARD_FLYING, false);
        entityData.set(ASCENDING, false);
        // Missing stamina loads as full, and out-of-range values are clamped.
        entityData.set(FLIGHT_STAMINA, Mth.clamp(input.getIntOr("FlightStamina", MAX_FLIGHT_STAMINA), 0, MAX_FLIGHT_STAMINA));
        // Zero stamina always loads as exhausted, even if the flag was not saved.
        entityData.set(EXHAUSTED, input.getBooleanOr("FlightExhausted", false) || entityData.get(FLIGHT_STAMINA) == 0);
    }

    /**
     * Mirrors readAdditionalSaveData. Flight flags are not written, which matches the grounded
     * reload.
     */
    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("DiverseHerdColor", diverseHerdColor);
        // Writes the resolved color, so a UUID fallback color is stored explicitly.
        output.putString("UnicornChroma", chroma().id);
        output.putBoolean("HerdEscaping", herdEscaping);
        output.putInt("HerdEscapeAge", herdEscapeAge);
        output.putDouble("HerdThreatX", herdThreat.x); output.putDouble("HerdThreatZ", herdThreat.z);
        if (herdHome != null) {
            output.putBoolean("HasHerdHome", true);
            output.putInt("HerdX", herdHome.getX());
            output.putInt("HerdY", herdHome.getY());
            output.putInt("HerdZ", herdHome.getZ());
        }
        output.putInt("HornGrowthTicks", hornGrowthTicks);
        output.putInt("FlightStamina", entityData.get(FLIGHT_STAMINA));
        output.putBoolean("FlightExhausted", isFlightExhausted());
    }

    public UnicornEntity(EntityType<? extends Horse> type, Level world) { super(type, world); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The empty color id makes chroma() fall back to the UUID until a color is set.
        builder.define(CHROMA, "");
        builder.define(HORN_GROWTH, HORN_REGROW_TICKS);
        builder.define(FLYING, false);
        builder.define(LANDING, false);
        builder.define(FORWARD_FLYING, false);
        builder.define(ASCENDING, false);
        builder.define(FLIGHT_STAMINA, MAX_FLIGHT_STAMINA);
        builder.define(EXHAUSTED, false);
    }

    public static final DataTicket<Boolean> FLYING_RENDER = DataTicket.create("unicorn_flying", Boolean.class);
    public static final DataTicket<Boolean> LANDING_RENDER = DataTicket.create("unicorn_landing", Boolean.class);
    public static final DataTicket<String> CLIP_RENDER = DataTicket.create("unicorn_clip", String.class);
    public static final DataTicket<Double> TIME_RENDER = DataTicket.create("unicorn_clip_time", Double.class);
    /**
     * Client gait tracker used for animation; audibleMotion is the server's copy, used for hoof
     * sounds.
     */
    private final UnicornMotion motion = new UnicornMotion();
    /**
     * Client count of ticks since FLYING turned on, starting at 1. The first 30 show the takeoff
     * clip.
     */
    private int visualFlightTicks;
    // Ticks left of the touchdown clip after a real fall or a flight ends.
    private int touchdownTicks;
    // Time and drop while off the ground, so small ledge steps do not count as a real fall.
    private int terrainAirTicks;
    private double terrainAirStartY;
    private double terrainDrop;
    /**
     * Last tick's values, used to detect takeoff and touchdown edges.
     */
    private boolean previousFlying;
    private boolean previousGround;
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    // Flight control state, kept on the server.
    private boolean forwardHeld;
    /**
     * Held-jump state set by toggleFlight and cleared by releaseFlightControl, landing or
     * exhaustion.
     */
    private boolean jumpHeld;
    private boolean waterJumpLatch;
    /**
     * Ticks since the current flight began. It drives the launch curves and the 12-tick touchdown
     * guard.
     */
    private int airborneTicks;
    private int groundRunTicks;
    private int groundJumpChargeTicks;
    /**
     * Horizontal flight speed, eased toward per-mode targets each tick.
     */
    private double flightSpeed;
    /**
     * Vertical velocity used directly as the Y motion while flying.
     */
    private double flightVertical;
    private boolean flightLeftGround;
    private boolean descentHeld;
    private boolean fallGliding;
    private int riddenFallTicks;
    /**
     * Highest Y reached during the current ridden fall.
     */
    private double riddenFallPeak;
    private boolean autonomousFlight;
    private boolean ownerBoundFlight;
    private boolean whistleRecall;
    private int autonomousFlightTicks;
    private int autonomousFlightDuration;
    private int autonomousWaypointTicks;
    private int autonomousHoverTicks;
    /**
     * Ticks before an AI goal may start another autonomous flight.
     */
    private int autonomousGroundCooldown;
    private double autonomousTargetX;
    private double autonomousTargetY;
    private double autonomousTargetZ;
    private float autonomousHeading;
    /**
     * Whether whistleLandingPos currently holds a pad that passed the safety checks.
     */
    private boolean whistleLandingValid;
    private BlockPos whistleLandingPos;
    private int staminaWarningCooldown;

    private final UnicornSounds.Palette soundPalette = new UnicornSounds.Palette();
    private final UnicornMotion audibleMotion = new UnicornMotion();
    /**
     * Starting at -100 keeps the first step and wing sounds from being throttled; the first idle
     * sound comes at tick 80.
     */
    private int lastHoofSoundTick = -100, lastWingSoundTick = -100, nextIdleSoundTick = 80;
    private final UnicornAudioTiming audioTiming = new UnicornAudioTiming();

    public SoundEvent nextUnicornSound(UnicornSounds.Bank bank) { return soundPalette.next(bank, random); }

    /**
     * Plays on the local client only, 0.7 above the feet. Pitch varies between 0.97 and 1.03,
     * except hover, which stays at 1.0.
     */
    private void localUnicornSound(UnicornSounds.Bank bank, float volume) {
        if (isSilent() || !isAlive()) return;
        level().playLocalSound(getX(), getY() + 0.7, getZ(), nextUnicornSound(bank), getSoundSource(), volume,
                bank == UnicornSounds.Bank.HOVER ? 1.0F : 0.97F + random.nextFloat() * 0.06F, false);
    }

    /**
     * Vanilla ambient sounds are off; idle sounds come from tick instead.
     */
    protected SoundEvent getAmbientSound() { return null; }
    protected SoundEvent getEatingSound() { return SoundEvents.HORSE_EAT; }

    @Override
    public void tick() {
        super.tick();
        // Growth advances on the server every tick and syncs every 20. Because 24000 is a multiple
        // of 20, the final full value is always synced.
        if (!level().isClientSide() && isAlive() && hornGrowthTicks < HORN_REGROW_TICKS && ++hornGrowthTicks % 20 == 0) entityData.set(HORN_GROWTH, hornGrowthTicks);
        // The server plays hoof sounds on stride beats, at least 8 ticks apart when running and 5
        // when walking, then returns before the client-only logic.
        if (!level().isClientSide()) { int beats = audibleMotion.advance(getX(), getZ(), getYRot(), onGround(), isAlive() && !isFlying() && !isInWater() && !isPassenger(), getScale()); if (beats > 0 && tickCount - lastHoofSoundTick >= (audibleMotion.running() ? 8 : 5)) { playAnimatedStep(); lastHoofSoundTick = tickCount; } return; }
        boolean flying = isFlying();
        visualFlightTicks = flying ? (previousFlying ? visualFlightTicks + 1 : 1) : 0;
        boolean grounded = onGround(); boolean landedFromRealFall = false;
        if (flying) { terrainAirTicks = 0; terrainDrop = 0; }
        else if (!grounded) { if (previousGround || terrainAirTicks == 0) { terrainAirStartY = getY(); terrainDrop = 0; } ++terrainAirTicks; terrainDrop = Math.max(terrainDrop, terrainAirStartY - getY()); }
        else { landedFromRealFall = previousFlying || (!previousGround && tickCount > 5 && UnicornMotion.isRealFall(terrainAirTicks, terrainDrop)); terrainAirTicks = 0; terrainDrop = 0; }
        // The touchdown clip runs for a fixed, bounded number of ticks.
        if (landedFromRealFall) touchdownTicks = 15;
        else if (touchdownTicks > 0) --touchdownTicks;
        boolean realFall = UnicornMotion.isRealFall(terrainAirTicks, terrainDrop);
        boolean gaitActive = isAlive() && !flying && !isInWater() && !isPassenger() && !isStanding();
        // Small hops suspend the gait so the stride is not disturbed; grounded movement, inactive
        // gait and real falls advance it.
        if (grounded || !gaitActive || realFall) motion.advance(getX(), getZ(), getYRot(), grounded, gaitActive, getScale());
        else motion.suspend(getX(), getZ()); if (!motion.moving() || flying) gallopSoundCounter = 0;
        // touchdownTicks is 15 only on the tick it was set, so the landing sound plays once.
        if (touchdownTicks == 15 && !isInWater()) localUnicornSound(UnicornSounds.Bank.LAND, 0.35F);
        if (flying && !previousFlying) localUnicornSound(UnicornSounds.Bank.TAKEOFF, 0.42F);
        // A tired breath pushes the next idle sound back 180 ticks.
        boolean exhausted = isFlightExhausted(); if (audioTiming.tiredBreath(exhausted, flying, tickCount, random.nextInt(41))) { localUnicornSound(UnicornSounds.Bank.TIRED, flying ? 0.48F : 0.34F); nextIdleSoundTick = tickCount + 180; }
        // Wing sounds follow the clip's stroke timing, at least 10 ticks apart, and never in the
        // first 8 flight ticks. The bank is hover, glide while landing, or flap.
        if (flying) { String clip = animationClip(); boolean stroke = audioTiming.wingStroke(clip, animationTime(0)); if (stroke && tickCount - lastWingSoundTick >= 10 && visualFlightTicks > 8) { UnicornSounds.Bank bank = clip.equals("hover") ? UnicornSounds.Bank.HOVER : isLanding() ? UnicornSounds.Bank.GLIDE : UnicornSounds.Bank.FLAP; localUnicornSound(bank, isLanding() ? 0.30F : bank == UnicornSounds.Bank.HOVER ? 0.42F : 0.40F); lastWingSoundTick = tickCount; } }
        else { audioTiming.stopWings(); if (!exhausted && tickCount >= nextIdleSoundTick && !motion.moving() && isAlive() && !isEating()) { localUnicornSound(UnicornSounds.Bank.IDLE, 0.55F); nextIdleSoundTick = tickCount + 180 + random.nextInt(181); } }
        previousFlying = flying; previousGround = grounded;
    }

    /**
     * Vanilla step sounds are replaced by playAnimatedStep, which is timed to the stride.
     */
    @Override protected void playStepSound(BlockPos pos, BlockState state) { }

    private void playAnimatedStep() {
        if (isSilent() || !isAlive() || !onGround()) return;
        BlockPos pos = getOnPos(); BlockState block = level().getBlockState(pos);
        if (block.isAir() || block.liquid()) return;
        // A snow layer on top of the block supplies the snow sound instead of the block beneath
        // it.
        SoundType surface = level().getBlockState(pos.above()).is(Blocks.SNOW) ? level().getBlockState(pos.above()).getSoundType() : block.getSoundType();
        boolean wood = surface == SoundType.WOOD || surface == SoundType.NETHER_WOOD || surface == SoundType.STEM
                || surface == SoundType.CHERRY_WOOD || surface == SoundType.BAMBOO_WOOD;
        // Hoof sounds use the vanilla horse sounds, timed to the actual stride.
        if (audibleMotion.running() && canGallop) {
            playHoofContact(SoundEvents.HORSE_GALLOP, 0.25F * surface.getVolume(), surface.getPitch());
            if (random.nextInt(10) == 0) playHoofContact(SoundEvents.HORSE_BREATHE, 0.60F, 1.0F);
            return;
        }
        playHoofContact(wood ? SoundEvents.HORSE_STEP_WOOD : isBaby() ? SoundEvents.HORSE_STEP_BABY : SoundEvents.HORSE_STEP,
                0.25F * surface.getVolume(), surface.getPitch());
    }

    private void playHoofContact(SoundEvent sound, float volume, float pitch) {
        if (isSilent()) return;
        // A null player sends the sound to every nearby listener. Pitch is held between 0.9 and
        // 1.1.
        level().playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, Mth.clamp(pitch, 0.9F, 1.1F));
    }

    /** Name of the animation clip for the current state. */
    public String animationClip() {
        // The checks run in priority order. In flight the clips are glide while landing, takeoff
        // for the first 30 ticks, climb, fly, or hover. On the ground they are swim, real fall,
        // gait, landing, rear, graze, then idle.
        if (isFlying()) return isLanding() ? "glide" : visualFlightTicks <= 30 ? "takeoff" : isAscending() ? "climb" : isForwardFlying() ? "fly" : "hover";
        if (isInWater()) return "swim";
        // Only a real fall plays the fall clip.
        if (!onGround() && UnicornMotion.isRealFall(terrainAirTicks, terrainDrop)) return "fall";
        if (motion.moving()) return motion.running() ? "run" : "walk";
        if (touchdownTicks > 0) return "landing";
        if (isStanding()) return "rear";
        if (isEating()) return "graze";
        int idleCycle = tickCount % 240;
        // Within each 240-tick cycle, the alert idle plays for 56 ticks, from tick 180 to tick
        // 235.
        return idleCycle >= 180 && idleCycle < 236 ? "idle_alert" : "idle";
    }

    /** Playback time of the current clip. */
    public double animationTime(float partialTick) { return UnicornAnimationTime.clipTime(animationClip(), visualFlightTicks, touchdownTicks, tickCount, partialTick, motion.time(partialTick)); }

    /**
     * Vanilla charged horse jumps are off; jumps come from releaseFlightControl instead.
     */
    @Override public void onPlayerJump(int amount) { }
    @Override public boolean canJump() { return false; }
    @Override protected void executeRidersJump(float amount, Vec3 input) { }
    @Override protected void tickRidden(Player rider, Vec3 input) {
        // On the ground the Horse ridden tick runs; in flight only the rotation follows the rider,
        // and jump and rearing state are cleared.
        if (!isFlying()) { super.tickRidden(rider, input); return; }
        playerJumpPendingScale = 0; allowStandSliding = false; groundJumpChargeTicks = 0; setJumping(false); clearStanding();
        setYRot(rider.getYRot()); setXRot(rider.getXRot() * 0.5F); setYBodyRot(getYRot()); setYHeadRot(getYRot());
    }
    /**
     * Rider movement input is dropped while flying, because tickFlight sets the velocity itself.
     */
    @Override protected Vec3 getRiddenInput(Player rider, Vec3 input) { return isFlying() ? Vec3.ZERO : super.getRiddenInput(rider, input); }
    /**
     * The body slot is never usable.
     */
    @Override public boolean canUseSlot(EquipmentSlot slot) { return slot != EquipmentSlot.BODY && super.canUseSlot(slot); }
    /**
     * Mating is allowed only with another UnicornEntity.
     */
    @Override public boolean canMate(Animal other) { return other instanceof UnicornEntity && super.canMate(other); }

    @Override
    public AgeableMob getBreedOffspring(final ServerLevel level, final AgeableMob partner) {
        final UnicornEntity child = In2bubble.UNICORN.create(level, net.minecraft.world.entity.EntitySpawnReason.BREEDING);
        // When the partner is a unicorn, the foal takes its color with a 50 percent chance;
        // otherwise it takes this parent's color.
        if (child != null) { setOffspringAttributes(partner, child); child.setChroma(partner instanceof UnicornEntity parent && random.nextBoolean() ? parent.chroma() : chroma()); }
        return child;
    }

    @Override public void handleStartJump(final int power) { }
    @Override public void handleStopJump() { }

    /**
     * Fall damage is never taken.
     */
    @Override public boolean causeFallDamage(final double fallDistance, final float multiplier, final DamageSource source) { return false; }

    @Override
    public void setJumping(final boolean jumping) {
        // The jump flag never turns on while flying.
        super.setJumping(jumping && !isFlying());
    }

    /**
     * One controller drives every clip that animationClip names.
     */
    @Override public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) { controllers.add(new UnicornAnimationController()); }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return animationCache; }
}
