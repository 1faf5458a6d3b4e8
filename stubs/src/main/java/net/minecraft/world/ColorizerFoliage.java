// Stand-in for Minecraft 1.7.10: foliage colours; the colour map is a gradient between its corners instead of the texture.
package net.minecraft.world;

public class ColorizerFoliage {
    /** Pine (spruce) leaves. */
    public static int func_77466_a() {
        return 0x619961;
    }

    /** Birch leaves. */
    public static int func_77469_b() {
        return 0x80A755;
    }

    /** The foliage colour for a temperature and rainfall (each 0..1). */
    public static int func_77470_a(double temperature, double rainfall) {
        return ColorizerGrass.gradient(temperature, rainfall, 0x1ABF00, 0x60A017, 0x1A7F00);
    }
}
