/*
 * Draws first-person hands for the whistle and the cut horn in place of Minecraft's own path.
 * submit chooses a case from the held stack. Each case builds a root position and rotation for the
 * item, derives a grip point from them, draws an arm from a fixed shoulder to that grip, then
 * submits the item's render state at the root. The whistle case also samples the shared HornHands
 * envelope, lifting the item toward the view and bringing an empty other hand in to support it.
 */
package in2bubble.flying.unicorns.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import in2bubble.flying.unicorns.In2bubble;
import in2bubble.flying.unicorns.item.HornPose;
import in2bubble.flying.unicorns.item.UnicornWhistleItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class HornHands26_3 {
    private HornHands26_3() {}

    public static boolean submit(PlayerRenderState playerState, FirstPersonHandsAndItemsRenderState hands,
            float partialTick, InteractionHand hand, float swing, ItemStack stack, float equip,
            PoseStack poses, SubmitNodeCollector collector, int light) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Returning false lets the normal renderer draw the hand when there is no local player or
        // avatar state.
        if (player == null || playerState.avatarRenderState == null) {
            return false;
        }
        if (stack.getItem() instanceof UnicornWhistleItem) {
            submitWhistle(player, playerState, hands, partialTick, hand, swing, stack, equip, poses, collector, light);
            return true;
        }
        if (stack.is(In2bubble.UNICORN_HORN)) {
            submitCutHorn(player, playerState, hands, hand, swing, stack, equip, poses, collector, light);
            return true;
        }
        // An empty hand that supports a raised whistle is reported as handled without drawing,
        // because the whistle case draws that arm itself.
        return stack.isEmpty() && HornHands.isSupportingHand(player, hand);
    }

    private static void submitCutHorn(LocalPlayer player, PlayerRenderState playerState,
            FirstPersonHandsAndItemsRenderState hands, InteractionHand hand, float swing,
            ItemStack stack, float equip, PoseStack poses, SubmitNodeCollector collector, int light) {
        HumanoidArm arm = arm(playerState, hand);
        int sign = arm == HumanoidArm.RIGHT ? 1 : -1;
        // motion is 0 at swing 0 and 1, and peaks at 1 when swing is 0.25 (sqrt gives 0.5, and
        // sin(PI/2) = 1).
        double motion = Math.sin(Math.sqrt(swing) * Math.PI);
        Vec3 root = new Vec3(sign * (0.43D - 0.04D * motion),
                -0.26D - 0.50D * equip + 0.025D * motion,
                -0.75D - 0.04D * motion);
        Quaternionf rotation = Axis.ZP.rotationDegrees(sign * (-12.0F - (float) motion * 8.0F));
        // The wrist lands 0.28125 below the horn's root, measured in the horn's rotated frame.
        Vec3 grip = point(root, rotation, new Vec3(0.0D, -0.28125D, 0.0D));
        if (!player.isInvisible()) {
            drawArm(player, arm, grip, sign, 0.0D, poses, collector, light);
        }
        poses.pushPose();
        poses.translate(root.x, root.y, root.z);
        poses.rotate(rotation);
        renderState(hands, hand).submit(poses, collector, light, OverlayTexture.NO_OVERLAY, 0);
        poses.popPose();
    }

    private static void submitWhistle(LocalPlayer player, PlayerRenderState playerState,
            FirstPersonHandsAndItemsRenderState hands, float partialTick, InteractionHand hand, float swing,
            ItemStack stack, float equip, PoseStack poses, SubmitNodeCollector collector, int light) {
        HumanoidArm arm = arm(playerState, hand);
        int sign = arm == HumanoidArm.RIGHT ? 1 : -1;
        boolean using = playerState.avatarRenderState.isUsingItem && playerState.avatarRenderState.useItemHand == hand;
        int duration = hand == InteractionHand.MAIN_HAND ? hands.mainHandUseDuration : hands.offHandUseDuration;
        // Ticks of use so far, including the partial tick: a duration of 40 with 30 remaining and
        // partialTick 0.5 gives 10.5; 0 when this hand is not using.
        double ticks = using ? Math.max(0, duration - hands.useItemRemainingTicks) + partialTick : 0.0D;
        // The envelope for each hand is created on first use and kept across frames in HornHands,
        // whose tick prunes it, so lift can ease in and out.
        double lift = HornHands.ENVELOPES.computeIfAbsent(hand, ignored -> new HornPose.Envelope()).sample(
                using, ticks, player.tickCount + partialTick);

        double idle = Math.sin((player.tickCount + partialTick) * 0.085D) * 0.004D;
        double breath = HornPose.breath(ticks);
        // attack is zero while using; clamp keeps sqrt's argument within 0..1.
        double attack = using ? 0.0D : Math.sin(Math.sqrt(Math.clamp(swing, 0.0F, 1.0F)) * Math.PI);
        // At lift 0 the whistle rests at x ±0.40, y -0.58, z -0.82; at lift 1 it moves to ±0.10,
        // -0.54, -0.40, toward the centre and the camera. equip lowers it by half its value.
        Vec3 root = new Vec3(sign * (0.40D - 0.30D * lift),
                -0.58D + 0.04D * lift + idle + breath - equip * 0.5D,
                -0.82D + 0.42D * lift);
        root = root.add(-sign * 0.16D * attack, -0.08D * attack, -0.12D * attack);

        float roll = (float) (sign * (5.0D - 5.0D * lift - 14.0D * attack));
        float tilt = (float) (-8.0D * lift - 35.0D * attack);
        // The product applies the tilt about X first, then the roll about Z.
        Quaternionf rotation = Axis.ZP.rotationDegrees(roll).mul(Axis.XP.rotationDegrees(tilt));

        // Slim arms are narrower, so the grip sits closer to the whistle's centre line.
        double handInset = player.getSkin().model() == PlayerModelType.SLIM ? 0.025D : 0.035D;
        Vec3 grip = point(root, rotation, new Vec3(sign * handInset, 0.30D, -0.035D));
        if (!player.isInvisible()) {
            drawArm(player, arm, grip, sign, lift, poses, collector, light);
        }

        InteractionHand other = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        // The other hand is drawn only while lifted, empty and visible; it moves from a low
        // resting point on the opposite side to a point on the whistle, following the smoothed
        // lift.
        if (lift > 0.001D && player.getItemInHand(other).isEmpty() && !player.isInvisible()) {
            Vec3 resting = new Vec3(-sign * 0.45D, -0.85D, -0.25D);
            Vec3 support = point(root, rotation, new Vec3(-sign * 0.09D, 0.105D, -0.13D));
            drawArm(player, arm.getOpposite(), resting.lerp(support, HornPose.smooth(lift)), -sign, lift, poses, collector, light);
        }

        poses.pushPose();
        poses.translate(root.x, root.y, root.z);
        poses.rotate(rotation);
        renderState(hands, hand).submit(poses, collector, light, OverlayTexture.NO_OVERLAY, 0);
        poses.popPose();
    }

    private static ItemStackRenderState renderState(
            FirstPersonHandsAndItemsRenderState hands, InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? hands.mainHandRenderState : hands.offHandRenderState;
    }

    private static HumanoidArm arm(PlayerRenderState state, InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? state.avatarRenderState.mainArm
                : state.avatarRenderState.mainArm.getOpposite();
    }

    /**
     * Maps a point from the item's local frame to view space by rotating it, then offsetting by
     * root.
     */
    private static Vec3 point(Vec3 root, Quaternionf rotation, Vec3 local) {
        Vector3f point = new Vector3f((float) local.x, (float) local.y, (float) local.z).rotate(rotation);
        return root.add(point.x, point.y, point.z);
    }

    private static void drawArm(LocalPlayer player, HumanoidArm arm, Vec3 wrist, int sign, double lift,
            PoseStack poses, SubmitNodeCollector collector, int light) {
        // The 12-pixel arm cube is 0.75 units long, so starting it 0.75 back from the wrist along
        // the shoulder-to-wrist line puts its end on the wrist; the shoulder shifts slightly with
        // lift.
        Vec3 shoulder = new Vec3(sign * (0.53D - 0.08D * lift), -0.88D + 0.06D * lift, -0.22D);
        Vec3 direction = wrist.subtract(shoulder).normalize();
        Vec3 from = wrist.subtract(direction.scale(0.75D));
        // Turns the cube's +Y length axis onto the shoulder-to-wrist direction.
        Quaternionf rotation = new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F,
                (float) direction.x, (float) direction.y, (float) direction.z);
        poses.pushPose();
        poses.translate(from.x, from.y, from.z);
        poses.rotate(rotation);
        // HornHands.ARMS is indexed as [slim][left][sleeve].
        int slim = player.getSkin().model() == PlayerModelType.SLIM ? 1 : 0;
        int left = arm == HumanoidArm.LEFT ? 1 : 0;
        Identifier texture = player.getSkin().body().texturePath();
        collector.submitModelPart(HornHands.ARMS[slim][left][0], poses, RenderTypes.entitySolid(texture),
                light, OverlayTexture.NO_OVERLAY, null);
        // The sleeve layer is drawn translucent over the base arm, and only when the player shows
        // that sleeve.
        if (player.isModelPartShown(left == 1 ? PlayerModelPart.LEFT_SLEEVE : PlayerModelPart.RIGHT_SLEEVE)) {
            collector.submitModelPart(HornHands.ARMS[slim][left][1], poses, RenderTypes.entityTranslucent(texture),
                    light, OverlayTexture.NO_OVERLAY, null);
        }
        poses.popPose();
    }
}
