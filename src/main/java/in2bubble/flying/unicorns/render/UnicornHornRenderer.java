/*
 * Renders the whistle item through GeckoLib in two stages. First, addRenderData reads the stack
 * and its holder into keyed render data: a chroma id, a blowing flag and an animation time. Later,
 * the model's texture lookup and preRenderPass read that data back from the render state. Blowing
 * is set only when the owner is using this item and the hand being drawn is the hand in use, so
 * the other hand's copy never plays the blow. Magic is submitted through a per-bone render at the
 * origin bone, and only when the whistle is blown in a hand perspective with both mist bones
 * present.
 */
package in2bubble.flying.unicorns.render;

import com.geckolib.cache.model.GeoBone;
import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedItemGeoModel;
import com.geckolib.renderer.GeoItemRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

import in2bubble.flying.unicorns.In2bubble;
import in2bubble.flying.unicorns.entity.UnicornChroma;
import in2bubble.flying.unicorns.item.HornAnimationController;
import in2bubble.flying.unicorns.item.UnicornWhistleItem;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Renders the unicorn whistle with its chroma texture. While the whistle is
 * being blown in the using hand, magic is submitted from the model's lip bone.
 */
public final class UnicornHornRenderer extends GeoItemRenderer<UnicornWhistleItem> {
    /**
     * Carries the stack's chroma id from addRenderData to the model's texture lookup.
     */
    private static final DataTicket<String> CHROMA = DataTicket.create("unicorn_whistle_chroma", String.class);

    public UnicornHornRenderer() {
        super(new DefaultedItemGeoModel<UnicornWhistleItem>(In2bubble.id("unicorn_whistle")) {
            @Override
            public Identifier getTextureResource(GeoRenderState state) {
                // A missing or blank chroma id falls back to "pearl", which maps to the base
                // whistle texture; any other id c maps to textures/item/chroma/c_whistle.png.
                String chroma = state.getOrDefaultGeckolibData(CHROMA, "pearl");
                if (chroma == null || chroma.isBlank()) chroma = "pearl";
                return In2bubble.id(chroma.equals("pearl")
                        ? "textures/item/unicorn_whistle.png"
                        : "textures/item/chroma/" + chroma + "_whistle.png");
            }
        });
    }

    @Override
    public void preRenderPass(RenderPassInfo<GeoRenderState> pass, SubmitNodeCollector nodes) {
        super.preRenderPass(pass, nodes);

        // Magic is only emitted while blowing and only for hand perspectives.
        if (!Boolean.TRUE.equals(pass.getGeckolibData(HornAnimationController.BLOWING))) return;
        // Any display context other than the four hand contexts returns here, so a blown whistle
        // drawn elsewhere emits nothing.
        ItemDisplayContext perspective = pass.getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        if (perspective != ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                && perspective != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && perspective != ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                && perspective != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) return;

        // Both lip bones are required; there is no fallback emitter.
        Optional<GeoBone> origin = pass.model().getBone("horn_mist_origin");
        Optional<GeoBone> tip = pass.model().getBone("horn_mist_tip");
        if (origin.isEmpty() || tip.isEmpty()) return;

        // The sign of the origin-to-tip X offset gives the emission direction.
        float direction = Math.signum(tip.get().pivotX() - origin.get().pivotX());
        // direction is computed once per pass and captured by the per-bone render; tip pivot X 2
        // with origin -1 gives 1, and equal pivots give 0.
        pass.addPerBoneRender(origin.get(), (perBonePass, bone, nodeCollector) ->
                HornBellMagic.submit(perBonePass, nodeCollector, direction));
    }

    @Override
    public void addRenderData(UnicornWhistleItem animatable, RenderData renderData, GeoRenderState state, float partial) {
        state.addGeckolibData(CHROMA, UnicornChroma.of(renderData.itemStack()).id);
        boolean firstPerson = renderData.renderPerspective() == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || renderData.renderPerspective() == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
        // An item render with no living owner falls back to the local player only in first person;
        // otherwise entity is null and blowing stays false.
        LivingEntity entity = renderData.itemOwner() instanceof LivingEntity living
                ? living : firstPerson ? Minecraft.getInstance().player : null;
        boolean blowing = entity != null && entity.isUsingItem() && entity.getUseItem().is(animatable);
        if (blowing) {
            // The main hand maps to the main arm and the off hand to its opposite, so a
            // right-handed holder using the off hand blows with the left arm.
            HumanoidArm usedArm = entity.getUsedItemHand() == InteractionHand.MAIN_HAND
                    ? entity.getMainArm() : entity.getMainArm().getOpposite();
            boolean renderedLeft = renderData.renderPerspective() == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                    || renderData.renderPerspective() == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
            // Blowing stays true only when the side of the hand being drawn equals the side of the
            // arm in use.
            blowing = renderedLeft == (usedArm == HumanoidArm.LEFT);
        }
        // entity is non-null whenever blowing is true. Use ticks become seconds, so 30 ticks give
        // 1.5.
        double ticks = blowing ? entity.getTicksUsingItem(partial) / 20.0 : 0.0;
        // A first-person whistle that is not being blown loops its idle over the animatable age.
        state.addGeckolibData(HornAnimationController.BLOWING, blowing);
        // Blowing time is capped at 2.399 seconds, so 60 ticks (3.0) hold at 2.399. The idle loop
        // maps an age of 100 ticks to 5.0 % 4.0 = 1.0. Every other case gets 0.
        state.addGeckolibData(HornAnimationController.TIME,
                blowing ? Math.min(2.399, ticks) : firstPerson ? (state.getAnimatableAge() / 20.0) % 4.0 : 0.0);
    }
}
