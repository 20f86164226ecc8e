// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer: draws the first-person arm and item of one hand. The
// client mixins' HEAD injectors into submitArmWithItem run first, as Mixin would apply them, and may cancel.
package net.minecraft.client.renderer;

import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;
import host.Mixins;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItemsRenderer {
    public void submitArmWithItem(PlayerRenderState playerState, FirstPersonHandsAndItemsRenderState hands, float partialTick,
            float pitch, InteractionHand hand, float swing, ItemStack stack, float equip, PoseStack poses,
            SubmitNodeCollector collector, int light) {
        for (Mixins.Injector injector : Mixins.head(FirstPersonHandsAndItemsRenderer.class, "submitArmWithItem")) {
            if (injector.call(playerState, hands, partialTick, pitch, hand, swing, stack, equip, poses, collector, light)) return;
        }
        // Vanilla: an empty main hand shows the arm, an item is drawn in the hand's place; recorded, not modelled.
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? playerState.avatarRenderState.mainArm
                : playerState.avatarRenderState.mainArm.getOpposite();
        poses.pushPose();
        poses.translate((arm == HumanoidArm.RIGHT ? 1 : -1) * 0.56, -0.52 - equip * 0.6, -0.72);
        if (!stack.isEmpty()) {
            collector.record(poses, "vanilla item for " + hand, "");
            (hand == InteractionHand.MAIN_HAND ? hands.mainHandRenderState : hands.offHandRenderState)
                    .submit(poses, collector, light, OverlayTexture.NO_OVERLAY, 0);
        } else if (hand == InteractionHand.MAIN_HAND) {
            collector.record(poses, "vanilla " + arm.name().toLowerCase(Locale.ROOT) + " arm for " + hand, "");
        }
        poses.popPose();
    }
}
