// Host part: renders one client frame (the entities near the player, then the first-person hands) and returns what was
// submitted, grouped per entity and per hand.
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class Frame {
    /**
     * Every frame uses partial tick 1, whereas the game passes the fraction of a tick elapsed at
     * that frame.
     */
    private static final float PARTIAL_TICK = 1.0F;
    /** The stand-in world has no light engine: full daylight. */
    private static final int LIGHT = 15728880;
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();
    private static final FirstPersonHandsAndItemsRenderer HANDS = new FirstPersonHandsAndItemsRenderer();

    private Frame() {}

    public static List<String> render(Minecraft client) {
        List<String> out = new ArrayList<>();
        LocalPlayer player = client.player;
        if (client.level == null || player == null) return List.of("no level");
        for (Entity entity : client.level.entitiesForRendering()) {
            EntityRenderer<Entity> renderer = renderer(entity.getType());
            if (renderer == null || entity.distanceToSqr(player) > 64 * 64) continue;
            SubmitNodeCollector collector = new SubmitNodeCollector();
            renderer.submit(entity, PARTIAL_TICK, new PoseStack(), collector);
            group(out, BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath() + " #" + entity.getId(), collector.lines());
        }

        PlayerRenderState playerState = new PlayerRenderState();
        playerState.avatarRenderState.isUsingItem = player.isUsingItem();
        playerState.avatarRenderState.useItemHand = player.getUsedItemHand();
        playerState.avatarRenderState.mainArm = player.getMainArm();
        FirstPersonHandsAndItemsRenderState hands = new FirstPersonHandsAndItemsRenderState();
        hands.mainHandUseDuration = player.getItemInHand(InteractionHand.MAIN_HAND).getUseDuration(player);
        hands.offHandUseDuration = player.getItemInHand(InteractionHand.OFF_HAND).getUseDuration(player);
        hands.useItemRemainingTicks = player.getUseItemRemainingTicks();
        for (InteractionHand hand : InteractionHand.values()) {
            HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
            ItemStack stack = player.getItemInHand(hand);
            (hand == InteractionHand.MAIN_HAND ? hands.mainHandRenderState : hands.offHandRenderState).update(stack,
                    arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                    player, PARTIAL_TICK);
            SubmitNodeCollector collector = new SubmitNodeCollector();
            // Swing and equip progress are fixed at 0 here, so the arms never swing or lower as
            // they would in the game.
            HANDS.submitArmWithItem(playerState, hands, PARTIAL_TICK, player.getXRot(), hand, 0.0F, stack, 0.0F, new PoseStack(),
                    collector, LIGHT);
            group(out, hand.name().toLowerCase(Locale.ROOT).replace('_', ' ') + " (" + stack + ")", collector.lines());
        }
        return out;
    }

    /** Each type's renderer, made once from the factory registered for it. */
    @SuppressWarnings("unchecked")
    private static EntityRenderer<Entity> renderer(EntityType<?> type) {
        EntityRendererProvider<?> provider = EntityRendererRegistry.get(type);
        if (provider == null) return null;
        // Renderers are made lazily, each from an empty Context, whereas the game builds every
        // renderer when resources reload.
        return (EntityRenderer<Entity>) RENDERERS.computeIfAbsent(type, t -> provider.create(new EntityRendererProvider.Context()));
    }

    private static void group(List<String> out, String header, List<String> lines) {
        List<String> compact = compact(lines);
        if (compact.size() == 1) {
            out.add(header + ": " + compact.get(0));
            return;
        }
        out.add(header + ":" + (compact.isEmpty() ? " nothing" : ""));
        compact.forEach(line -> out.add("  " + line));
    }

    /** Runs of submits of the same thing (differing only in place, scale and colour) become one line with a count. */
    private static List<String> compact(List<String> lines) {
        List<String> out = new ArrayList<>();
        for (int i = 0, j; i < lines.size(); i = j) {
            String head = head(lines.get(i));
            for (j = i + 1; j < lines.size() && head(lines.get(j)).equals(head); j++) {}
            out.add(j - i == 1 ? lines.get(i) : head + " x" + (j - i) + ", first" + lines.get(i).substring(head.length())
                    + ", last" + lines.get(j - 1).substring(head.length()));
        }
        return out;
    }

    private static String head(String line) {
        int at = line.indexOf(" at ");
        return at < 0 ? line : line.substring(0, at);
    }
}
