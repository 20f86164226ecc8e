// Stand-in for GeckoLib's AnimatableManager: the controllers one animatable instance registered, run each frame.
package com.geckolib.animatable.manager;

import java.util.LinkedHashMap;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.loading.math.MolangQueries;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

/**
 * Only controller registration and per-frame state extraction are kept; GeckoLib's manager has
 * many more members.
 */
public final class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) { animatable.registerControllers(new ControllerRegistrar(controllers)); }

    /** Host: each controller's state for this frame by controller name (null for a controller playing nothing). */
    @SuppressWarnings("unchecked")
    public Map<String, ControllerState> extractControllerStates(T animatable, GeoRenderState renderState,
            MolangQueries.Actor<T> actor, GeoModel<T> model) {
        Map<String, ControllerState> states = new LinkedHashMap<>();
        controllers.forEach((name, controller) -> states.put(name,
                ((AnimationController<T>) controller).extractControllerState(animatable, renderState, this, actor, model)));
        return states;
    }

    public static final class ControllerRegistrar {
        private final Map<String, AnimationController<?>> controllers;

        private ControllerRegistrar(Map<String, AnimationController<?>> controllers) { this.controllers = controllers; }

        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.put(controller.getName(), controller);
            return this;
        }
    }
}
