// Stand-in for GeckoLib's AnimationPoint: one animation sampled at one time.
package com.geckolib.animation.state;

public record AnimationPoint(String animation, double time) {}
