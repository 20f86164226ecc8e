package in2bubble.flying.unicorns.item;

/** One timeline for the first-person horn's rise and return. */
public final class HornPose {
    private HornPose() {}

    /**
     * Smootherstep 6t^5 - 15t^4 + 10t^3 with t clamped to [0, 1], and 0 for non-finite input; e.g.
     * smooth(0.5) = 0.5.
     */
    public static double smooth(double t) {
        t = Double.isFinite(t) ? Math.clamp(t, 0.0, 1.0) : 0.0;
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    /** Rises over the first 7 ticks of use and lowers over the last 9. */
    public static double lift(double useTicks) {
        // Reaches 1 at tick 7, holds until tick 39 and is back at 0 at tick 48, which equals
        // UnicornWhistleItem.USE_TICKS.
        return smooth(useTicks / 7.0) * (1.0 - smooth((useTicks - 39.0) / 9.0));
    }

    /**
     * Sine wobble of amplitude 0.006 with phase zero at tick 7. It fades in over ticks 7 to 10 and
     * out over ticks 35 to 39.
     */
    public static double breath(double useTicks) {
        double envelope = smooth((useTicks - 7.0) / 3.0)
                * (1.0 - smooth((useTicks - 35.0) / 4.0));
        return Math.sin((useTicks - 7.0) * 0.5) * 0.006 * envelope;
    }

    /** Follows the lift while in use and eases it back to zero over 6 ticks after release. */
    public static final class Envelope {
        private boolean wasUsing;
        private double value;
        private double releaseValue;
        private double releaseAt;

        /**
         * Must be sampled every frame so the first non-using call catches the release. If it was
         * never used, releaseValue stays 0 and the result is 0.
         */
        public double sample(boolean using, double useTicks, double now) {
            if (using) value = lift(useTicks);
            else {
                if (wasUsing) {
                    releaseValue = value;
                    releaseAt = now;
                }
                value = releaseValue * (1.0 - smooth((now - releaseAt) / 6.0));
            }
            wasUsing = using;
            return value;
        }

        public double value() { return value; }
    }
}
