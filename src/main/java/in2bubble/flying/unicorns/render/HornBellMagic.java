/*
 * Draws the spark trail of the horn's bell effect. submit reads an animation time from the
 * GeckoLib render pass and, for up to 24 sparks launched at staggered times, places two strands
 * spiralling outward along x that fade as they travel. Each spark is one small cube submitted
 * through the collector by reflection.
 */
package in2bubble.flying.unicorns.render;

import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;

import in2bubble.flying.unicorns.In2bubble;
import in2bubble.flying.unicorns.item.HornAnimationController;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;

public final class HornBellMagic {
    /**
     * A 1.4-unit cube centred on the origin, using texture offset (2,2) on a 32x32 texture; every
     * spark reuses it, moved and scaled only by the pose stack.
     */
    private static final ModelPart SPARK = new ModelPart(List.of(new ModelPart.Cube(2, 2, -0.7F, -0.7F, -0.7F,
            1.4F, 1.4F, 1.4F, 0.0F, 0.0F, 0.0F, false, 32.0F, 32.0F, Set.of(Direction.values()))), Map.of());

    private HornBellMagic() {
    }

    public static void submit(RenderPassInfo<GeoRenderState> pass, SubmitNodeCollector collector, float direction) {
        Double timeValue = pass.getOrDefaultGeckolibData(HornAnimationController.TIME, 0.0D);
        double time = timeValue == null ? 0.0D : timeValue;
        PoseStack poses = pass.poseStack();
        RenderType type = RenderTypes.entityTranslucent(In2bubble.id("textures/item/unicorn_whistle.png"));

        for (int i = 0; i < 24; i++) {
            // Spark i starts at time 0.35 + 0.06i and lives 0.55 units; at time 0.50, spark 0 has
            // age 0.15 and spark 3 (starting at 0.53) is skipped.
            double age = time - (0.35D + i * 0.06D);
            if (age < 0.0D || age > 0.55D) {
                continue;
            }

            // travel runs from 0 to 1 over a spark's life, so radius grows from 0.025 to 0.125 and
            // the x offset from 0.015 to 0.915, signed by direction.
            double travel = age / 0.55D;
            double radius = 0.025D + travel * 0.10D;

            for (int strand = 0; strand < 2; strand++) {
                // Adding PI puts the two strands on opposite sides of the same circle.
                double angle = i * 1.45D + age * 5.0D + strand * Math.PI;
                poses.pushPose();
                poses.translate(direction * (0.015D + travel * 0.90D),
                        Math.cos(angle) * radius,
                        Math.sin(angle) * radius);
                // Scale swells from 0.55 to 1.0 at mid-life and back; alpha falls from 245 to 36
                // at the end (245 × 0.15, truncated).
                float scale = (float) (0.55D + 0.45D * Math.sin(Math.PI * travel));
                poses.scale(scale, scale, scale);
                int alpha = (int) (245.0D * (1.0D - travel * 0.85D));
                int color = (alpha << 24) | (strand == 0 ? 0x00F5E5FF : 0x00C1A5F4);
                submitSpark(collector, poses, type, color);
                poses.popPose();
            }
        }
    }

    private static void submitSpark(SubmitNodeCollector collector, PoseStack poses, RenderType type, int color) {
        // Finds a public submitModelPart overload with 8 or 9 parameters whose seventh is an int
        // colour, and calls the first match; the 8-parameter form gets null as its last argument
        // if that type's name mentions CrumblingOverlay, otherwise 0.
        for (Method method : collector.getClass().getMethods()) {
            if (!method.getName().equals("submitModelPart")) {
                continue;
            }

            Class<?>[] parameters = method.getParameterTypes();
            try {
                // 15728880 is the full-bright packed light value
                if (parameters.length == 8 && parameters[6] == int.class) {
                    Object tail = parameters[7].getName().contains("CrumblingOverlay") ? null : 0;
                    method.invoke(collector, SPARK, poses, type, 15728880,
                            OverlayTexture.NO_OVERLAY, null, color, tail);
                    return;
                }
                if (parameters.length == 9 && parameters[6] == int.class) {
                    method.invoke(collector, SPARK, poses, type, 15728880,
                            OverlayTexture.NO_OVERLAY, null, color, null, 0);
                    return;
                }
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Unable to submit unicorn horn magic", exception);
            }
        }
        throw new IllegalStateException("Minecraft has no compatible model-part submitter");
    }
}
