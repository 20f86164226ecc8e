// Stand-in for GeckoLib's ControllerState: what a controller hands the renderer for one frame.
package com.geckolib.animation.state;

import java.util.Map;
import java.util.function.DoubleUnaryOperator;

import com.geckolib.renderer.base.GeoRenderState;

public record ControllerState(AnimationPoint point, AnimationPoint blendFrom, double blendSeconds, int blendTicks,
        boolean finished, DoubleUnaryOperator easing, GeoRenderState renderState, Map<String, Double> queryValues) {}
