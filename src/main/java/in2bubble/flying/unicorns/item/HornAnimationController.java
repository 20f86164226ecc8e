/*
 * Drives the horn's GeckoLib animation from two render-state values. The BLOWING flag picks the
 * looping blow or idle clip, and TIME sets the playhead. The constructor zeroes the controller's
 * own speed, and extractControllerState overwrites the animation time on every extraction. So
 * whatever fills the render state decides which frame of the clip is drawn.
 */
package in2bubble.flying.unicorns.item;

import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.loading.math.MolangQueries;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

/** Horn animation that plays at a time supplied through the render state instead of the controller clock. */
public final class HornAnimationController extends AnimationController<UnicornWhistleItem> {

    public static final DataTicket<Boolean> BLOWING = DataTicket.create(
            "unicorn_horn_blowing", Boolean.class);
    public static final DataTicket<Double> TIME = DataTicket.create(
            "unicorn_horn_time", Double.class);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.horn.idle");
    private static final RawAnimation BLOW = RawAnimation.begin().thenLoop("animation.horn.blow");

    public HornAnimationController() {
        // There are zero transition ticks. Only an explicit TRUE selects BLOW, so a missing or
        // null flag falls back to IDLE.
        super("horn", 0, test -> test.setAndContinue(Boolean.TRUE.equals(test.getData(BLOWING)) ? BLOW : IDLE));
        setAnimationSpeed(0.0);
    }

    @Override public ControllerState extractControllerState(
            UnicornWhistleItem animatable, GeoRenderState renderState, AnimatableManager<UnicornWhistleItem> manager,
            MolangQueries.Actor<UnicornWhistleItem> actor, GeoModel<UnicornWhistleItem> model) {
        ControllerState state = super.extractControllerState(animatable, renderState, manager, actor, model);
        if (state == null || timeline == null) return state;
        Double timeValue = renderState.getOrDefaultGeckolibData(TIME, 0.0);
        double time = timeValue == null ? 0.0 : timeValue;
        // A missing or non-finite time becomes 0 and a negative time is clamped to 0. For example,
        // -3.5 becomes 0.0 while 12.25 passes through unchanged.
        setAnimationTime(Double.isFinite(time) ? Math.max(0.0, time) : 0.0);
        // The point is resampled from the timeline at the time just set, so the frame follows TIME
        // and not elapsed ticks.
        animationPoint = timeline.createAnimationPoint(timelineTime, animationPoint, easingOverride);
        return new ControllerState(animationPoint, null, 0.0, 0, false,
                easingOverride, renderState, state.queryValues());
    }
}
