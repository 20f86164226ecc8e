// Stand-in for GeckoLib's RawAnimation: the named animations to play, in order.
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    /** Host: the stages in play order. */
    public List<Stage> stages() { return stages; }

    public record Stage(String animationName, boolean loop) {}
}
