/*
 * An animated item that recalls the unicorn bound to it. Binding writes the unicorn's UUID and
 * name into custom data, sets a display name and applies a chroma, and identity reads the UUID
 * back. A use lasts 48 ticks. At elapsed tick 7 on the server, callHorn reads the UUID and asks
 * UnicornRecall to locate the entity. Its callback, completeRecall, checks ownership, teleports
 * the unicorn to a concealed point chosen by findHiddenStagingPoint and starts the whistle recall.
 * Only a successful recall plays sounds and puts the stack on cooldown.
 */
package in2bubble.flying.unicorns.item;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import in2bubble.flying.unicorns.In2bubble;
import in2bubble.flying.unicorns.UnicornSounds;
import in2bubble.flying.unicorns.entity.UnicornChroma;
import in2bubble.flying.unicorns.entity.UnicornEntity;
import in2bubble.flying.unicorns.entity.UnicornRecall;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class UnicornWhistleItem extends Item implements GeoItem {
    /**
     * Custom-data key holding the bound unicorn's UUID string, read by identity and callHorn and
     * written by setIdentity.
     */
    private static final String UNICORN_ID = "BoundUnicorn";

    /**
     * Use duration returned by getUseDuration. onUseTick derives elapsed ticks as this minus the
     * remaining ticks, so 41 remaining means 7 elapsed.
     */
    public static final int USE_TICKS = 48;
    /**
     * Elapsed tick at which the recall fires. Only an exact match passes onUseTick, so it fires at
     * most once per use.
     */
    public static final int BLOW_TICK = 7;
    /**
     * Applied only after a recall succeeds: 2,400 ticks, or two minutes at 20 ticks per second.
     */
    public static final int COOLDOWN_TICKS = 2_400;
    /**
     * Returned as-is by getRenderProvider, so it stays null until something assigns it.
     */
    public static Object clientRenderProvider;

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public UnicornWhistleItem(Properties properties) {
        super(properties);
        GeoItem.registerSyncedAnimatable(this);
    }

    @Override public Object getRenderProvider() {
        return clientRenderProvider;
    }

    @Override public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        // Every inventory tick hands the stack to UnicornChroma.migrate.
        UnicornChroma.migrate(stack);
    }

    @Override public boolean isPerspectiveAware() { return true; }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return animationCache; }
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The single controller takes its clip choice and playhead from the render state rather
        // than from its own clock.
        controllers.add(new HornAnimationController());
    }

    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return USE_TICKS; }
    @Override public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.TOOT_HORN; }
    /**
     * Returning the stack unchanged means a completed 48-tick use consumes nothing.
     */
    @Override public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) { return stack; }

    /**
     * Builds a new stack of the given item and binds it to the unicorn.
     */
    public static ItemStack bind(Item item, UnicornEntity unicorn) {
        ItemStack stack = new ItemStack(item);
        bind(stack, unicorn);
        return stack;
    }

    private static void bind(ItemStack stack, UnicornEntity unicorn) {
        setIdentity(stack, unicorn.getUUID(), unicorn.getName().getString());
        // setIdentity first applies a chroma derived from the UUID, and this line then overwrites
        // it with the unicorn's own chroma.
        unicorn.chroma().apply(stack);
    }

    public static UUID identity(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        try {
            // A missing key yields a blank default that fails to parse. So the result is null both
            // without a key and with a malformed UUID.
            return UUID.fromString(data.copyTag().getStringOr(UNICORN_ID, ""));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /** Names the stack as a horn or a whistle depending on its item. */
    public static void setIdentity(ItemStack stack, UUID id, String name) {
        setIdentity(stack, id, name, stack.is(In2bubble.UNICORN_HORN));
    }

    public static void setIdentity(ItemStack stack, UUID id, String name, boolean forHorn) {
        // The new tag replaces the whole custom-data component, so any other custom-data keys on
        // the stack are dropped.
        CompoundTag tag = new CompoundTag();
        tag.putString(UNICORN_ID, id.toString());
        tag.putString("SourceUnicornName", name);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
        UnicornChroma.fromUuid(id).apply(stack);
        // The display code is the first eight UUID characters upper-cased, e.g. 1a2b3c4d-… becomes
        // 1A2B3C4D. It is passed to the translated name after the unicorn's name.
        String code = id.toString().substring(0, 8).toUpperCase(Locale.ROOT);
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable(
                forHorn ? "item.in2bubble_flying_unicorns.unicorn_horn.bound"
                    : "item.in2bubble_flying_unicorns.unicorn_whistle.bound",
                Component.literal(name), code));
    }

    @Override public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
                                                            InteractionHand hand) {
        // Right-clicking a unicorn only shows a hint that binding is done by crafting. The client
        // returns SUCCESS at once, and only the server sends the message.
        if (target instanceof UnicornEntity) {
            if (player.level().isClientSide()) return InteractionResult.SUCCESS;
            player.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.whistle_craft_binding"));
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.PASS;
    }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A stack on cooldown cannot start a use at all.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
        // On the server, this gives the stack a GeckoLib id before use starts, so its animation
        // can be synced.
        if (level instanceof ServerLevel server) GeoItem.getOrAssignId(stack, server);
        // Only the use begins here; the recall itself waits for onUseTick.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingTicks) {
        // The recall runs only on the server and only for players.
        if (!(level instanceof ServerLevel) || !(user instanceof Player player)) return;
        int elapsed = USE_TICKS - remainingTicks;
        if (elapsed != BLOW_TICK) return;
        // Only an unbound stack makes callHorn return FAIL, which ends the use early. Failures
        // inside completeRecall happen in the locate callback, and its result is discarded.
        if (callHorn(level, player, player.getUsedItemHand()) == InteractionResult.FAIL) {
            player.stopUsingItem();
        }
    }

    private InteractionResult callHorn(Level level, Player player, InteractionHand hand) {
        if (level instanceof ServerLevel serverLevel) {
            ItemStack stack = player.getItemInHand(hand);
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            // Missing data or a missing key gives an empty string. That fails to parse below and
            // is reported as unbound.
            String raw = data == null ? "" : data.copyTag().getStringOr(UNICORN_ID, "");
            UUID id;
            try { id = UUID.fromString(raw); }
            catch (IllegalArgumentException ignored) {
                player.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.whistle_unbound"));
                return InteractionResult.FAIL;
            }
            // This immediate lookup across dimensions only decides whether to show the searching
            // message; locate runs either way.
            if (serverLevel.getEntityInAnyDimension(id) == null) {
                player.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.whistle_searching"));
            }
            // The callback may run later. It re-checks that the player still exists and is alive,
            // and it uses the player's level at that moment as the destination. The stack captured
            // here is the one that later gets the cooldown.
            boolean queued = UnicornRecall.locate(serverLevel.getServer(), id, found -> {
                if (player.isRemoved() || !player.isAlive()) return;
                if (!(player.level() instanceof ServerLevel destination)) return;
                completeRecall(destination, player, stack, id, found);
            });
            // A false return from locate also shows the searching message, and the use is still
            // treated as a success.
            if (!queued) {
                player.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.whistle_searching"));
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    private InteractionResult completeRecall(ServerLevel serverLevel, Player player, ItemStack stack,
                                             UUID id, Entity found) {
        // The checks run in order: an alive unicorn, owned by this player, with no rider. Each
        // failure sends its own message and returns FAIL.
        if (found instanceof UnicornEntity unicorn && unicorn.isAlive()) {
            if (unicorn.getOwnerReference() != null && unicorn.getOwnerReference().matches(player)) {
                if (unicorn.isVehicle()) {
                    player.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.whistle_occupied"));
                    return InteractionResult.FAIL;
                }

                // The staging point is chosen before the unicorn is prepared and teleported, so it
                // arrives out of the player's sight.
                Vec3 staging = findHiddenStagingPoint(serverLevel, player, id);
                unicorn.prepareForHiddenApproach();
                if (!unicorn.teleportTo(serverLevel, staging.x, staging.y, staging.z, Set.of(), player.getYRot(), 0f, false)) {
                    player.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.whistle_unavailable"));
                    return InteractionResult.FAIL;
                }
                // The unicorn is re-fetched by UUID from the destination level, because a
                // cross-dimension teleport can leave a different entity instance.
                Entity arrived = serverLevel.getEntity(id);
                // Sounds, the cooldown and the called message all depend on beginWhistleRecall
                // accepting this player.
                if (arrived instanceof UnicornEntity recalled && recalled.beginWhistleRecall(player)) {
                    UnicornRecall.observe(recalled);
                    // The horn sound plays at the player, and the call sound plays at the unicorn
                    // unless it is silent.
                    serverLevel.playSound(null, player.blockPosition(),
                            recalled.nextUnicornSound(UnicornSounds.Bank.HORN), SoundSource.PLAYERS, 0.75f, 1.0f);
                    if (!recalled.isSilent()) serverLevel.playSound(null, recalled.blockPosition(),
                            recalled.nextUnicornSound(UnicornSounds.Bank.CALL), SoundSource.NEUTRAL, 0.85f, 1.0f);

                    player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
                    player.sendOverlayMessage(Component.translatable(
                            "message.in2bubble_flying_unicorns.whistle_called", unicorn.getName()));
                    return InteractionResult.SUCCESS_SERVER;
                }
                player.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.whistle_unavailable"));
                return InteractionResult.FAIL;
            }
            player.sendOverlayMessage(Component.translatable(
                    "message.in2bubble_flying_unicorns.whistle_not_owner"));
            return InteractionResult.FAIL;
        }
        player.sendOverlayMessage(Component.translatable("message.in2bubble_flying_unicorns.whistle_unavailable"));
        return InteractionResult.FAIL;
    }

    /** Prefers a spot hidden behind terrain, then one out of the player's view, then one straight behind. */
    private static Vec3 findHiddenStagingPoint(ServerLevel level, Player player, UUID id) {
        // The seed mixes the UUID, the game time and the player's block position, so the same call
        // in the same tick and place yields the same candidates.
        long seed = id.getMostSignificantBits() ^ id.getLeastSignificantBits()
                ^ level.getGameTime() ^ player.blockPosition().asLong();
        RandomSource random = RandomSource.create(seed);
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 hidden = null;
        Vec3 offscreen = null;
        double hiddenScore = -Double.MAX_VALUE;
        double offscreenScore = -Double.MAX_VALUE;
        // The 48 candidates step around a full circle pi/24 (7.5 degrees) apart from a random
        // start. Each is jittered by up to 0.06 radians either way.
        double start = random.nextDouble() * Math.PI * 2.0;
        for (int i = 0; i < 48; i++) {
            double angle = start + i * (Math.PI / 24.0) + (random.nextDouble() - 0.5) * 0.12;
            // Candidates lie 42 to 66 blocks from the player.
            double distance = 42.0 + random.nextDouble() * 24.0;
            double x = player.getX() + Math.cos(angle) * distance;
            double z = player.getZ() + Math.sin(angle) * distance;
            // The search starts just above the motion-blocking surface, ignoring leaves, and
            // climbs one block at a time until a 1.7 by 1.9 box is free. A candidate that reaches
            // within 3 blocks of the maximum height is skipped.
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.floor(x), Mth.floor(z));
            double y = ground + 0.25;
            while (y < level.getMaxY() - 3
                    && !level.noCollision(null,
                    new AABB(x - 0.85, y, z - 0.85, x + 0.85, y + 1.9, z + 0.85))) {
                y += 1.0;
            }
            if (y >= level.getMaxY() - 3) continue;
            Vec3 candidate = new Vec3(x, y, z);
            Vec3 sightTarget = candidate.add(0.0, 0.9, 0.0);
            HitResult sight = level.clip(new ClipContext(
                    eye, sightTarget, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            // A candidate is hidden only if a block stops the sight line more than 4 blocks (16
            // squared) short of the candidate's mid-height point.
            boolean occluded = sight.getType() == HitResult.Type.BLOCK
                    && sight.getLocation().distanceToSqr(sightTarget) > 16.0;
            Vec3 direction = sightTarget.subtract(eye).normalize();
            double facing = look.dot(direction);
            // facing is the cosine between the look direction and the candidate direction. So a
            // point straight behind scores about +120 and one dead ahead about -120, plus up to 15
            // of noise.
            double score = -facing * 120.0 + random.nextDouble() * 15.0;
            if (score > offscreenScore) {
                offscreenScore = score;
                offscreen = candidate;
            }
            if (occluded) {
                double cover = sight.getLocation().distanceTo(sightTarget);
                // Hidden candidates gain 24 per block of cover. For example, a sight line stopped
                // 10 blocks short with facing 0 scores 240 plus noise, so deep cover can outweigh
                // facing.
                double scoreWithCover = cover * 24.0 + score;
                if (scoreWithCover > hiddenScore) {
                    hiddenScore = scoreWithCover;
                    hidden = candidate;
                }
            }
        }
        // Fallback order: the best hidden candidate, then the best-scoring candidate of any kind,
        // then a point behind the player. The last is reached only when no candidate found a free
        // box.
        if (hidden != null) return hidden;
        if (offscreen != null) return offscreen;
        // Only the horizontal look components are scaled by -64, so the distance shrinks as the
        // player looks up or down. At a 60-degree pitch it is 32 blocks. This point gets no
        // collision check.
        Vec3 behind = look.multiply(-64.0, 0.0, -64.0);
        double x = player.getX() + behind.x;
        double z = player.getZ() + behind.z;
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(x), Mth.floor(z));
        return new Vec3(x, ground + 0.25, z);
    }
}
