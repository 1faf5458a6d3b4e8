// Stand-in for Minecraft 1.7.10: maths helpers.
package net.minecraft.util;

public class MathHelper {
    /** The value clamped to min..max. */
    public static int func_76125_a(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** The value clamped to min..max. */
    public static double func_151237_a(double value, double min, double max) {
        return value < min ? min : (value > max ? max : value);
    }
}
