// Stand-in for Minecraft 1.7.10: grass colours; the colour map is a gradient between its corners instead of the texture.
package net.minecraft.world;

public class ColorizerGrass {
    /** The grass colour for a temperature and rainfall (each 0..1). */
    public static int func_77480_a(double temperature, double rainfall) {
        return gradient(temperature, rainfall, 0x47CD33, 0xBFB755, 0x80B497);
    }

    /**
     * Blends the colour map's hot-wet, hot-dry and cold corners: rainfall is taken as a share of
     * temperature, as the map's triangle is laid out.
     */
    static int gradient(double temperature, double rainfall, int hotWet, int hotDry, int cold) {
        double t = Math.max(0, Math.min(1, temperature));
        double r = Math.max(0, Math.min(1, rainfall)) * t;
        int color = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            double hot = ((hotWet >> shift & 255) * r + (hotDry >> shift & 255) * (t - r));
            int c = (int) Math.round(hot + (cold >> shift & 255) * (1 - t));
            color |= Math.max(0, Math.min(255, c)) << shift;
        }
        return color;
    }
}
