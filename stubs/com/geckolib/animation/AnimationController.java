// Stand-in for GeckoLib's AnimationController: a state handler picks the animation, a timeline samples it each frame.
package com.geckolib.animation;

import java.util.Map;
import java.util.function.DoubleUnaryOperator;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.state.AnimationPoint;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.loading.math.MolangQueries;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final int transitionTicks;
    private final StateHandler<T> stateHandler;
    private double animationSpeed = 1.0;
    private double startAge;
    protected RawAnimation currentRawAnimation;
    protected Timeline timeline;
    protected double timelineTime;
    protected AnimationPoint animationPoint;
    protected DoubleUnaryOperator easingOverride;

    public AnimationController(String name, int transitionTicks, StateHandler<T> stateHandler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.stateHandler = stateHandler;
    }

    public String getName() { return name; }

    public void setAnimationSpeed(double speed) { animationSpeed = speed; }

    public void setAnimationTime(double time) { timelineTime = time; }

    /** Runs the state handler; a new animation starts its timeline at the current age. Null while none plays. */
    public ControllerState extractControllerState(T animatable, GeoRenderState renderState, AnimatableManager<T> manager,
            MolangQueries.Actor<T> actor, GeoModel<T> model) {
        RawAnimation previous = currentRawAnimation;
        stateHandler.handle(new AnimationTest<>(renderState, this));
        if (currentRawAnimation == null) return null;
        double age = renderState.getAnimatableAge();
        if (currentRawAnimation != previous || timeline == null) {
            timeline = Timeline.of(currentRawAnimation, model);
            startAge = age;
        }
        if (timeline == null) return null;
        double elapsed = (age - startAge) / 20.0;
        timelineTime = elapsed * animationSpeed;
        animationPoint = timeline.createAnimationPoint(timelineTime, animationPoint, easingOverride);
        return new ControllerState(animationPoint, null, elapsed, transitionTicks, false, easingOverride, renderState, Map.of());
    }

    @FunctionalInterface
    public interface StateHandler<T extends GeoAnimatable> {
        void handle(AnimationTest<T> test);
    }

    /** What the state handler sees: the frame's render data, and the animation it sets. */
    public record AnimationTest<T extends GeoAnimatable>(GeoRenderState renderState, AnimationController<T> controller) {
        public <D> D getData(DataTicket<D> ticket) { return renderState.getGeckolibData(ticket); }

        public void setAndContinue(RawAnimation animation) { controller.currentRawAnimation = animation; }
    }

    /** The animation that plays: the first stage, a loop (a loop never hands on), with its length from the animation file. */
    public record Timeline(String animation, double length) {
        static Timeline of(RawAnimation animation, GeoModel<?> model) {
            String name = animation.stages().get(0);
            Double length = model.getAnimationLength(name);
            return length == null ? null : new Timeline(name, length);
        }

        public AnimationPoint createAnimationPoint(double time, AnimationPoint previousPoint, DoubleUnaryOperator easing) {
            return new AnimationPoint(animation, length > 0 ? time % length : 0);
        }
    }
}
