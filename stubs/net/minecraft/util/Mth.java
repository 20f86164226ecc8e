// Stand-in for Minecraft's Mth: the few math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int floor(double value) { return (int) Math.floor(value); }

    public static int clamp(int value, int min, int max) { return Math.min(max, Math.max(min, value)); }

    public static float clamp(float value, float min, float max) { return Math.min(max, Math.max(min, value)); }

    public static double clamp(double value, double min, double max) { return Math.min(max, Math.max(min, value)); }

    /** Wraps an angle into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
}
