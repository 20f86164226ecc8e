// Stand-in for GeckoLib's AnimationController: a state handler picks the animation, a timeline samples it each frame.
package com.geckolib.animation;

import java.util.List;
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
    private AnimationPoint transitionFrom;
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

    /**
     * Runs the state handler; a new animation starts its timeline at the current age, blending from the last point
     * for the transition ticks. Null while no animation is chosen or the model has none of that name.
     */
    public ControllerState extractControllerState(T animatable, GeoRenderState renderState, AnimatableManager<T> manager,
            MolangQueries.Actor<T> actor, GeoModel<T> model) {
        RawAnimation previous = currentRawAnimation;
        stateHandler.handle(new AnimationTest<>(renderState, this));
        if (currentRawAnimation == null) return null;
        double age = renderState.getAnimatableAge();
        if (currentRawAnimation != previous || timeline == null) {
            timeline = Timeline.of(currentRawAnimation, model);
            transitionFrom = animationPoint;
            startAge = age;
        }
        if (timeline == null) return null;
        double elapsed = (age - startAge) / 20.0;
        timelineTime = elapsed * animationSpeed;
        animationPoint = timeline.createAnimationPoint(timelineTime, animationPoint, easingOverride);
        AnimationPoint blendFrom = elapsed < transitionTicks / 20.0 ? transitionFrom : null;
        return new ControllerState(animationPoint, blendFrom, elapsed, transitionTicks, animationPoint.finished(), easingOverride,
                renderState, Map.of(MolangQueries.ANIM_TIME, timelineTime, MolangQueries.LIFE_TIME, actor.lifeTime()));
    }

    @FunctionalInterface
    public interface StateHandler<T extends GeoAnimatable> {
        void handle(AnimationTest<T> test);
    }

    /** What the state handler sees: the frame's render data, and the animation it sets. */
    public static final class AnimationTest<T extends GeoAnimatable> {
        private final GeoRenderState renderState;
        private final AnimationController<T> controller;

        private AnimationTest(GeoRenderState renderState, AnimationController<T> controller) {
            this.renderState = renderState;
            this.controller = controller;
        }

        public <D> D getData(DataTicket<D> ticket) { return renderState.getGeckolibData(ticket); }

        public void setAndContinue(RawAnimation animation) { controller.currentRawAnimation = animation; }
    }

    /** The stages of a raw animation with their lengths from the model's animation file. */
    public static final class Timeline {
        private final List<RawAnimation.Stage> stages;
        private final double[] lengths;

        private Timeline(List<RawAnimation.Stage> stages, double[] lengths) {
            this.stages = stages;
            this.lengths = lengths;
        }

        static Timeline of(RawAnimation animation, GeoModel<?> model) {
            List<RawAnimation.Stage> stages = List.copyOf(animation.stages());
            double[] lengths = new double[stages.size()];
            for (int i = 0; i < lengths.length; i++) {
                Double length = model.getAnimationLength(stages.get(i).animationName());
                if (length == null) return null;
                lengths[i] = length;
            }
            return lengths.length == 0 ? null : new Timeline(stages, lengths);
        }

        /** The stage playing at the time: a looping stage wraps and holds the rest, a played one hands on at its end. */
        public AnimationPoint createAnimationPoint(double time, AnimationPoint previousPoint, DoubleUnaryOperator easing) {
            for (int i = 0; ; i++) {
                RawAnimation.Stage stage = stages.get(i);
                boolean last = i == lengths.length - 1;
                if (stage.loop() && lengths[i] > 0) return new AnimationPoint(stage.animationName(), time % lengths[i], lengths[i], false);
                if (time < lengths[i] || last) {
                    return new AnimationPoint(stage.animationName(), Math.min(time, lengths[i]), lengths[i], last && time >= lengths[i]);
                }
                time -= lengths[i];
            }
        }
    }
}
