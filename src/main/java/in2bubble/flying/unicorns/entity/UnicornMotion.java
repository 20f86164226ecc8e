/*
 * Turns an entity's per-tick horizontal position into a gait phase and a count of footfalls. Each
 * tick, advance compares the new position with the last one, smooths the speed, picks walk or run
 * with hysteresis, and moves the phase by distance over stride. It then returns how many beats the
 * phase crossed. time blends the last two phase steps to give a phase between ticks, and suspend
 * resets the position baseline so that the next advance sees no jump.
 */
package in2bubble.flying.unicorns.entity;

public final class UnicornMotion {
    public static final double WALK_STRIDE = 2.4D;
    public static final double RUN_STRIDE = 3.3D;
    /**
     * Caps the phase step below the 0.25 gap between walk beats, so one tick never crosses a walk
     * beat twice.
     */
    private static final double MAX_PHASE_PER_TICK = 0.1D;
    private static final double[] WALK_BEATS = {0D, 0.25D, 0.5D, 0.75D};
    private static final double[] RUN_BEATS = {0.08D, 0.58D};

    private double phase;
    private double previousPhase;
    private double speed;
    private boolean running;
    private double lastX;
    private double lastZ;
    private boolean initialized;
    private double phaseDelta;
    private double previousDelta;
    private int stillTicks;

    /**
     * speed and running carry over between calls, and scale multiplies both the stride and the
     * gait thresholds.
     */
    public int advance(double x, double z, double bodyYaw, boolean onGround, boolean alive, double scale) {
        previousPhase = phase;
        previousDelta = phaseDelta;
        phaseDelta = 0D;
        if (!initialized) {
            lastX = x;
            lastZ = z;
            initialized = true;
            return 0;
        }

        double dx = x - lastX;
        double dz = z - lastZ;
        lastX = x;
        lastZ = z;
        double distance = Math.hypot(dx, dz);
        // Being airborne, being dead, or jumping more than 1.5 blocks in one tick resets speed, so
        // the gait restarts from the next real step.
        if (!onGround || !alive || distance > 1.5D) {
            speed = 0D;
            previousDelta = 0D;
            stillTicks = 0;
            return 0;
        }
        if (distance < 0.003D) {
            // Speed survives two still ticks, so a brief stall keeps the gait; the third still
            // tick zeroes it.
            if (++stillTicks >= 3) {
                speed = 0D;
            }
            previousDelta = 0D;
            return 0;
        }

        stillTicks = 0;
        // Exponential smoothing, e.g. speed 0.2 and step 0.1 give 0.2*0.62+0.1*0.38=0.162.
        speed = speed == 0D ? distance : speed * 0.62D + distance * 0.38D;
        boolean wasRunning = running;
        // The gap between 0.145 and 0.19 (times scale) keeps the gait from flickering around a
        // single threshold.
        if (running && speed < 0.145D * scale) {
            running = false;
        } else if (!running && speed > 0.19D * scale) {
            running = true;
        }

        double yaw = Math.toRadians(bodyYaw);
        // Displacement along the body's facing; the step counts as backward only when it opposes
        // the facing by more than 35 percent of its length.
        double forward = -dx * Math.sin(yaw) + dz * Math.cos(yaw);
        double direction = forward < -distance * 0.35D ? -1D : 1D;
        double stride = (running ? RUN_STRIDE : WALK_STRIDE) * scale;
        // E.g. walking at scale 1 with a 0.12 step gives 0.12/2.4=0.05, while a 0.5 step is capped
        // at 0.1.
        phaseDelta = direction * Math.min(distance / stride, MAX_PHASE_PER_TICK);
        phase += phaseDelta;
        // No footfalls are reported on the tick the gait switches, since the old and new beat sets
        // would mix.
        if (wasRunning != running) {
            return 0;
        }
        double offset = direction < 0D ? (running ? 0.48D : 0.64D) : 0D;
        return countCrossings(previousPhase, phase, running ? RUN_BEATS : WALK_BEATS, offset);
    }

    /**
     * Freezes the phase and takes this position as the baseline, so the next advance measures from
     * here and not across the suspended span.
     */
    public void suspend(double x, double z) {
        previousPhase = phase;
        phaseDelta = 0D;
        previousDelta = 0D;
        lastX = x;
        lastZ = z;
        initialized = true;
    }

    /**
     * floor(phase - beat) rises by one each time the phase passes a beat, so the difference counts
     * passes in either direction; e.g. going from 0.22 to 0.27 passes the 0.25 walk beat once. The
     * 1e-9 makes a phase that lands exactly on a beat count as crossed.
     */
    private static int countCrossings(double from, double to, double[] beats, double offset) {
        int hits = 0;
        for (double beat : beats) {
            double shifted = beat + offset;
            hits += Math.abs((int) Math.floor(to - shifted + 1.0E-9D)
                    - (int) Math.floor(from - shifted + 1.0E-9D));
        }
        return hits;
    }

    public static boolean shouldPlayRiddenContact(int contactCount) {
        // The first five contacts all play, then only every third, e.g. 6 and 7 are skipped and 9
        // plays.
        return contactCount <= 5 || contactCount % 3 == 0;
    }

    /** A fall counts only after enough airborne ticks and an actual vertical drop. */
    public static boolean isRealFall(int airborneTicks, double verticalDrop) {
        return airborneTicks >= 7 && verticalDrop > 1.25D;
    }

    public double time(float partialTick) {
        double delta = Math.max(0F, Math.min(1F, partialTick));
        // The ratio of the previous step to the current one sets the entry tangent, clamped to
        // 0..3; a zero current step gives a flat curve.
        double scale = phaseDelta == 0D ? 0D : Math.max(0D, Math.min(3D, previousDelta / phaseDelta));
        // Cubic Hermite blend from previousPhase to phase with exit tangent phaseDelta; with equal
        // steps at partialTick 0.5 it gives previousPhase + 0.5*phaseDelta.
        double blended = previousPhase + phaseDelta * (
                (delta * delta * delta - 2D * delta * delta + delta) * scale
                        + (-2D * delta * delta * delta + 3D * delta * delta)
                        + (delta * delta * delta - delta * delta));
        // Wraps the result into [0,1), since phase accumulates without bound.
        return blended - Math.floor(blended);
    }

    public double speed() { return speed; }
    public boolean moving() { return speed >= 0.003D; }
    public boolean running() { return running; }
}
