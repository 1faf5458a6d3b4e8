package journeymap.client.texture;

import java.awt.image.BufferedImage;

/**
 * Builds the level-of-detail chain of a region image: level 0 is the image itself, and each next
 * level halves the side, every pixel the average of the 2x2 pixels below it (alpha included).
 */
public final class RegionLodGenerator {
    private RegionLodGenerator() {
    }

    /**
     * maxLod 0 returns just the source, and any negative maxLod throws. Each level is built from
     * the one before: 256 px with maxLod 3 gives 256, 128, 64 and 32.
     */
    public static BufferedImage[] generate(BufferedImage fullRes, int maxLod) {
        BufferedImage[] lods = new BufferedImage[maxLod + 1];
        lods[0] = fullRes;
        for (int lod = 1; lod <= maxLod; lod++) {
            lods[lod] = halve(lods[lod - 1]);
        }
        return lods;
    }

    private static BufferedImage halve(BufferedImage source) {
        // Odd sides round down and never go below 1. A side of 5 gives 2, dropping the last
        // column; a side of 1 stays 1.
        int width = Math.max(1, source.getWidth() / 2);
        int height = Math.max(1, source.getHeight() / 2);
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                // Bit 0 of i is the x offset and bit 1 the y offset. The min calls clamp samples
                // to the last row or column on 1-pixel sides.
                for (int i = 0; i < 4; i++) {
                    int argb = source.getRGB(Math.min(source.getWidth() - 1, x * 2 + (i & 1)),
                            Math.min(source.getHeight() - 1, y * 2 + (i >> 1)));
                    // Unsigned shift, so alpha comes out as 0..255 instead of sign-extended.
                    a += argb >>> 24;
                    r += (argb >> 16) & 0xFF;
                    g += (argb >> 8) & 0xFF;
                    b += argb & 0xFF;
                }
                // Integer division floors: channels of 255, 255, 255 and 254 sum to 1019 and give
                // 254.
                out.setRGB(x, y, (a / 4) << 24 | (r / 4) << 16 | (g / 4) << 8 | (b / 4));
            }
        }
        return out;
    }
}
