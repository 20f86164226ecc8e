/*
 * Renders the unicorn entity with GeckoLib. Each frame, addRenderData copies the saddle state,
 * chroma id, horn growth, flight and landing flags, animation clip and time from the entity into
 * the render state, and the model and pass hooks read them back. The texture follows the chroma
 * id, and the whole model is scaled by the state's age scale. preRenderPass registers a bone
 * updater that hides or shows the saddle and stretches the horn bones by growth.
 */
package in2bubble.flying.unicorns.render;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

import in2bubble.flying.unicorns.In2bubble;
import in2bubble.flying.unicorns.entity.UnicornEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

public final class UnicornRenderer extends GeoEntityRenderer<UnicornEntity, UnicornRenderState> {
    private static final DataTicket<String> CHROMA = DataTicket.create("unicorn_chroma", String.class);
    private static final DataTicket<Boolean> SADDLED = DataTicket.create("unicorn_saddled", Boolean.class);

    public UnicornRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<UnicornEntity>(In2bubble.id("unicorn")) {
            @Override
            public Identifier getTextureResource(GeoRenderState state) {
                // A missing or blank chroma id means "pearl" and the base texture; any other id c
                // maps to textures/entity/chroma/c.png.
                String chroma = state.getOrDefaultGeckolibData(CHROMA, "pearl");
                if (chroma == null || chroma.isBlank()) chroma = "pearl";
                return In2bubble.id(chroma.equals("pearl")
                        ? "textures/entity/unicorn.png"
                        : "textures/entity/chroma/" + chroma + ".png");
            }
        });
        this.shadowRadius = 0.75F;
    }

    @Override public UnicornRenderState createRenderState(UnicornEntity entity, Void data) {
        return new UnicornRenderState();
    }

    @Override
    public void scaleModelForRender(RenderPassInfo<UnicornRenderState> pass, float widthScale, float heightScale) {
        // ageScale multiplies both axes, so an ageScale of 0.5 halves the width and height passed
        // to the base scaling.
        float age = pass.renderState().ageScale;
        super.scaleModelForRender(pass, widthScale * age, heightScale * age);
    }

    @Override
    public void addRenderData(UnicornEntity entity, Void data, UnicornRenderState state, float partialTick) {
        state.addGeckolibData(SADDLED, entity.isSaddled());
        state.addGeckolibData(CHROMA, entity.chroma().id);
        state.addGeckolibData(UnicornEntity.HORN_RENDER, entity.hornGrowth());
        state.addGeckolibData(UnicornEntity.FLYING_RENDER, entity.isFlying());
        state.addGeckolibData(UnicornEntity.LANDING_RENDER, entity.isLanding());
        state.addGeckolibData(UnicornEntity.CLIP_RENDER, entity.animationClip());
        // Time is sampled at partialTick, so the animation position includes the fraction of a
        // tick since the last update.
        state.addGeckolibData(UnicornEntity.TIME_RENDER, entity.animationTime(partialTick));
    }

    @Override
    public void preRenderPass(RenderPassInfo<UnicornRenderState> pass, SubmitNodeCollector nodes) {
        super.preRenderPass(pass, nodes);
        // Saddle visibility and horn growth scaling are applied to the bones once per rendered pass.
        Float growthBoxed = pass.getOrDefaultGeckolibData(UnicornEntity.HORN_RENDER, 1.0f);
        float growth = growthBoxed == null ? 1.0f : growthBoxed;
        Boolean saddledBoxed = pass.getOrDefaultGeckolibData(SADDLED, false);
        boolean saddled = Boolean.TRUE.equals(saddledBoxed);
        // The updater uses the growth and saddle values read for this pass. Growth 0 gives
        // horn_growth scale 0.22 and horn_tip 0.001; growth 0.5 gives 0.61 and 0.5; growth 1 gives
        // 1.0 for both. The 0.001 floor keeps the tip scale above zero.
        pass.addBoneUpdater((updatePass, bones) -> {
            bones.ifPresent("saddle", b -> b.skipRender(!saddled));
            bones.ifPresent("horn_growth", b -> b.setScaleY(0.22f + 0.78f * growth));
            bones.ifPresent("horn_tip", b -> b.setScaleY(Math.max(0.001f, growth)));
        });
    }
}
