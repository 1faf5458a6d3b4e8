// Stand-in for Minecraft 1.7.10: GL capability flags and helpers; no GL context here, so no shaders and calls do nothing.
package net.minecraft.client.renderer;

public class OpenGlHelper {
    /** Whether shaders are supported: never here. */
    public static boolean field_148824_g = false;

    /**
     * Sets no blend function here, unlike 1.7.10.
     */
    public static void func_148821_a(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
    }

    /** Selects the active texture unit (no-op). */
    public static void func_77473_a(int texture) {
    }
}
