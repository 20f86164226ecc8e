/*
 * Intercepts first-person arm-and-item rendering at the start of submitArmWithItem and passes the
 * call to HornHands26_3.submit. When that returns true, Minecraft's own drawing for that hand is
 * cancelled; otherwise it runs as usual.
 */
package in2bubble.flying.unicorns.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import in2bubble.flying.unicorns.render.HornHands26_3;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
public abstract class HornHandsMixin {
    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void unicorn$hands(PlayerRenderState playerState, FirstPersonHandsAndItemsRenderState hands,
            float partialTick, float pitch, InteractionHand hand, float swing, ItemStack stack, float equip,
            PoseStack poses, SubmitNodeCollector collector, int light, CallbackInfo ci) {
        // True means HornHands26_3 drew a whistle or cut horn itself, or the hand is an empty one
        // supporting a raised whistle, which the whistle path already draws.
        if (HornHands26_3.submit(playerState, hands, partialTick, hand, swing, stack, equip, poses, collector, light)) {
            ci.cancel();
        }
    }
}
