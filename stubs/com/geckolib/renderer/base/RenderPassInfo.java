// Stand-in for GeckoLib's RenderPassInfo: one render pass of a model, with its bone updaters and per-bone renders.
package com.geckolib.renderer.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.geckolib.animation.state.AnimationPoint;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;

public final class RenderPassInfo<R extends GeoRenderState> {
    private final R renderState;
    private final PoseStack poseStack;
    private final GeoModel<?> model;
    private final List<BoneUpdater<R>> boneUpdaters = new ArrayList<>();
    private final Map<GeoBone, List<PerBoneRender<R>>> perBoneRenders = new LinkedHashMap<>();

    public RenderPassInfo(R renderState, PoseStack poseStack, GeoModel<?> model) {
        this.renderState = renderState;
        this.poseStack = poseStack;
        this.model = model;
    }

    public R renderState() { return renderState; }

    public PoseStack poseStack() { return poseStack; }

    public GeoModel<?> model() { return model; }

    public <D> D getGeckolibData(DataTicket<D> ticket) { return renderState.getGeckolibData(ticket); }

    public <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D fallback) { return renderState.getOrDefaultGeckolibData(ticket, fallback); }

    public void addBoneUpdater(BoneUpdater<R> updater) { boneUpdaters.add(updater); }

    public void addPerBoneRender(GeoBone bone, PerBoneRender<R> render) { perBoneRenders.computeIfAbsent(bone, b -> new ArrayList<>()).add(render); }

    /**
     * Host: the model submit. The bones start from the geometry, the updaters change them, the model is recorded with
     * its texture, controller states and bone changes, then each visible bone's per-bone renders run at its pivot.
     */
    public void submit(SubmitNodeCollector collector, String summary, Map<String, ControllerState> controllers) {
        model.getBones().forEach(GeoBone::reset);
        Bones bones = (name, action) -> model.getBone(name).ifPresent(action);
        boneUpdaters.forEach(updater -> updater.update(this, bones));
        StringBuilder line = new StringBuilder();
        int color = renderState.getOrDefaultGeckolibData(DataTickets.RENDER_COLOR, 0xFFFFFFFF);
        if (color != 0xFFFFFFFF) line.append(String.format(Locale.ROOT, ", color #%08X", color));
        controllers.forEach((name, state) -> line.append("; ").append(name).append(": ").append(describe(state)));
        String changes = model.getBones().stream().map(GeoBone::changes).filter(Objects::nonNull).collect(Collectors.joining(", "));
        if (!changes.isEmpty()) line.append("; bones: ").append(changes);
        // The model is recorded as one text line of texture, colour, controller states and bone
        // changes, not drawn as vertices as GeckoLib does.
        collector.record(poseStack, "geo " + summary, line.toString());
        perBoneRenders.forEach((bone, renders) -> {
            if (bone.isHidden()) return;
            poseStack.pushPose();
            // Before per-bone renders, only the bone's pivot is applied, divided by 16 to turn
            // model pixels into blocks; the bone's rotation and scale are not.
            poseStack.translate(bone.pivotX() / 16.0, bone.pivotY() / 16.0, bone.pivotZ() / 16.0);
            renders.forEach(render -> render.submit(this, bone, collector));
            poseStack.popPose();
        });
    }

    private static String describe(ControllerState state) {
        if (state == null) return "nothing playing";
        return describe(state.point()) + (state.blendFrom() == null ? "" : String.format(Locale.ROOT, ", blend from %s (%.2fs into %d ticks)",
                describe(state.blendFrom()), state.blendSeconds(), state.blendTicks()));
    }

    private static String describe(AnimationPoint point) { return String.format(Locale.ROOT, "%s t=%.2f", point.animation(), point.time()); }

    @FunctionalInterface
    public interface BoneUpdater<R extends GeoRenderState> {
        void update(RenderPassInfo<R> pass, Bones bones);
    }

    @FunctionalInterface
    public interface PerBoneRender<R extends GeoRenderState> {
        void submit(RenderPassInfo<R> pass, GeoBone bone, SubmitNodeCollector collector);
    }

    /** The model's bones by name, for updaters. */
    @FunctionalInterface
    public interface Bones {
        void ifPresent(String name, Consumer<GeoBone> action);
    }
}
