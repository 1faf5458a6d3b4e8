package journeymap.client.cartography.color;

import java.util.Random;

/**
 * Colour helpers. Colours are ints: 0xRRGGBB, or 0xAARRGGBB where alpha is given.
 */
public final class RGB {
    private static final Random RANDOM = new Random();

    private RGB() {
    }

    /**
     * The colour with the alpha (0..1, clamped) in its top byte.
     */
    public static int toArgb(int rgb, float alpha) {
        // Alpha 0.5 gives round(127.5) = 128, so 0x80.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        return (a & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }

    /**
     * Multiplies each channel of the colour by the tint's (both 0xRRGGBB), as vanilla tints a grey
     * sprite by a biome colour.
     */
    public static int tint(int rgb, int tint) {
        // Integer division rounds down: 0x808080 tinted by 0xFF0000 gives 0x800000.
        int r = (rgb >> 16 & 0xFF) * (tint >> 16 & 0xFF) / 255;
        int g = (rgb >> 8 & 0xFF) * (tint >> 8 & 0xFF) / 255;
        int b = (rgb & 0xFF) * (tint & 0xFF) / 255;
        return r << 16 | g << 8 | b;
    }

    /**
     * The colour's red, green and blue, each divided by the scale (1 gives 0..255, 255 gives 0..1).
     */
    public static float[] floats(int rgb, float scale) {
        // Any alpha byte in the int is ignored.
        return new float[]{(rgb >> 16 & 0xFF) / scale, (rgb >> 8 & 0xFF) / scale, (rgb & 0xFF) / scale};
    }

    /**
     * The 0xRRGGBB colour of red, green and blue given as 0..1 each.
     */
    public static int toInteger(float[] rgb) {
        // Each channel is rounded, then clamped: 1.2 gives 306, which is kept at 255.
        int r = clamp(Math.round(rgb[0] * 255f));
        int g = clamp(Math.round(rgb[1] * 255f));
        int b = clamp(Math.round(rgb[2] * 255f));
        return r << 16 | g << 8 | b;
    }

    /**
     * Reads "#RRGGBB", "RRGGBB" or "#RRGGBBAA" (the alpha is dropped); a null or unreadable string
     * gives 0.
     */
    public static int hexToInt(String hex) {
        if (hex == null) {
            return 0;
        }
        String digits = hex.startsWith("#") ? hex.substring(1) : hex;
        // Any longer string is cut to its first six digits, which drops the alpha.
        if (digits.length() > 6) {
            digits = digits.substring(0, 6);
        }
        try {
            // Short strings are not expanded: "fff" gives 0x000fff. An empty string gives 0.
            return Integer.parseInt(digits, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "#rrggbb"; null stays null.
     */
    public static String toHexString(Integer rgb) {
        if (rgb == null) {
            return null;
        }
        // Lower case and zero-padded, with the top byte dropped: 0xFF gives "#0000ff".
        return String.format("#%06x", rgb & 0xFFFFFF);
    }

    /**
     * "#rrggbbaa" with alpha ff (opaque); null stays null.
     */
    public static String toHexStringRGBA(Integer rgb) {
        if (rgb == null) {
            return null;
        }
        // The alpha is always ff, whatever the int's top byte holds.
        return String.format("#%06xff", rgb & 0xFFFFFF);
    }

    /**
     * A random, fairly bright colour: each channel is at least 0x40.
     */
    public static int randomColor() {
        // nextInt(0xC0) gives 0 to 0xBF, so each channel lands in 0x40 to 0xFF.
        int r = 0x40 + RANDOM.nextInt(0xC0);
        int g = 0x40 + RANDOM.nextInt(0xC0);
        int b = 0x40 + RANDOM.nextInt(0xC0);
        return r << 16 | g << 8 | b;
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }
}
