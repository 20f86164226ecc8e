// Stand-in for GeckoLib's MolangQueries: the animatable that Molang queries read.
package com.geckolib.loading.math;

public final class MolangQueries {
    private MolangQueries() {}

    public record Actor<T>(T animatable) {}
}
