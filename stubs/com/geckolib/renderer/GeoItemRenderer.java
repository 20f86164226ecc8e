// Stand-in for GeckoLib's GeoItemRenderer: renders a GeckoLib item through its model, controllers and render pass.
package com.geckolib.renderer;

import java.util.HashMap;
import java.util.Map;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.loading.math.MolangQueries;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class GeoItemRenderer<T extends Item & GeoItem> {
    private final GeoModel<T> model;

    public GeoItemRenderer(GeoModel<T> model) { this.model = model; }

    public void addRenderData(T animatable, RenderData renderData, GeoRenderState renderState, float partialTick) {}

    public void preRenderPass(RenderPassInfo<GeoRenderState> pass, SubmitNodeCollector collector) {}

    /** Host: GeckoLib's special item model ("geckolib:geckolib") drawing one stack. */
    @SuppressWarnings("unchecked")
    public void submit(ItemStack stack, ItemDisplayContext context, Entity owner, float partialTick, PoseStack poses,
            SubmitNodeCollector collector, int light, int overlay) {
        T animatable = (T) stack.getItem();
        GeoRenderState state = new ItemRenderState();
        state.addGeckolibData(DataTickets.TICK, owner == null ? 0.0 : owner.tickCount + (double) partialTick);
        state.addGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE, context);
        state.addGeckolibData(DataTickets.PACKED_LIGHT, light);
        state.addGeckolibData(DataTickets.PACKED_OVERLAY, overlay);
        addRenderData(animatable, new RenderData(stack, context, owner), state, partialTick);
        long id = GeoItem.getId(stack);
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(
                animatable.isPerspectiveAware() ? id * ItemDisplayContext.values().length + context.ordinal() : id);
        Map<String, ControllerState> controllers =
                manager.extractControllerStates(animatable, state, new MolangQueries.Actor<>(animatable), model);
        poses.pushPose();
        RenderPassInfo<GeoRenderState> pass = new RenderPassInfo<>(state, poses, model);
        preRenderPass(pass, collector);
        pass.submit(collector, model.getTextureResource(state).toString(), controllers);
        poses.popPose();
    }

    public record RenderData(ItemStack itemStack, ItemDisplayContext renderPerspective, Entity itemOwner) {}

    private static final class ItemRenderState implements GeoRenderState {
        private final Map<DataTicket<?>, Object> data = new HashMap<>();

        @Override public Map<DataTicket<?>, Object> getDataMap() { return data; }
    }
}
