// Stand-in for GeckoLib's MolangQueries: the query values a controller state carries.
package com.geckolib.loading.math;

public final class MolangQueries {
    public static final String ANIM_TIME = "query.anim_time";
    public static final String LIFE_TIME = "query.life_time";

    private MolangQueries() {}

    /** The animatable being rendered and its age in ticks. */
    public record Actor<T>(T animatable, double lifeTime) {}
}
