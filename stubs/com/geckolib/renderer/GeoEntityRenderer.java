// Stand-in for GeckoLib's GeoEntityRenderer: renders a GeckoLib entity through its model, controllers and render pass.
package com.geckolib.renderer;

import java.util.Locale;
import java.util.Map;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.constant.DataTickets;
import com.geckolib.loading.math.MolangQueries;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

public abstract class GeoEntityRenderer<T extends LivingEntity & GeoEntity, R extends LivingEntityRenderState & GeoRenderState>
        extends EntityRenderer<T> {
    /** The stand-in world has no light engine: everything is lit as in full daylight. */
    private static final int FULL_LIGHT = 15728880;
    private final GeoModel<T> model;

    /**
     * The context argument is ignored here, while Minecraft's EntityRenderer constructor takes the
     * entity render dispatcher and font from it.
     */
    protected GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) { this.model = model; }

    public abstract R createRenderState(T entity, Void data);

    public void addRenderData(T entity, Void data, R renderState, float partialTick) {}

    public void scaleModelForRender(RenderPassInfo<R> pass, float widthScale, float heightScale) {
        pass.poseStack().scale(widthScale, heightScale, widthScale);
    }

    public void preRenderPass(RenderPassInfo<R> pass, SubmitNodeCollector collector) {}

    @Override public void submit(T entity, float partialTick, PoseStack poses, SubmitNodeCollector collector) {
        R state = createRenderState(entity, null);
        state.lightCoords = FULL_LIGHT;
        state.ageScale = entity.isBaby() ? 0.5F : 1.0F;
        state.addGeckolibData(DataTickets.TICK, entity.tickCount + (double) partialTick);
        addRenderData(entity, null, state, partialTick);
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(entity.getId());
        Map<String, ControllerState> controllers =
                manager.extractControllerStates(entity, state, new MolangQueries.Actor<>(entity), model);
        poses.pushPose();
        RenderPassInfo<R> pass = new RenderPassInfo<>(state, poses, model);
        scaleModelForRender(pass, 1.0F, 1.0F);
        preRenderPass(pass, collector);
        // Instead of drawing geometry, the pass records one text line naming the texture, shadow
        // radius and controller states.
        pass.submit(collector, model.getTextureResource(state) + String.format(Locale.ROOT, ", shadow %.2f", shadowRadius), controllers);
        poses.popPose();
    }
}
