// Stand-in for Minecraft 1.7.10: item lighting switches (no-ops; nothing renders).
package net.minecraft.client.renderer;

public class RenderHelper {
    public static void func_74518_a() {
    }

    public static void func_74519_b() {
    }
}
