package journeymap.client.texture;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import javax.annotation.Nullable;

/**
 * Helpers for in-memory images.
 */
public final class ImageUtil
{
    private ImageUtil()
    {
    }

    /**
     * A deep copy with the same type, colour model and pixels; later changes to either image do not
     * reach the other.
     */
    public static BufferedImage copyImage(BufferedImage source)
    {
        ColorModel colorModel = source.getColorModel();
        // copyData(null) makes a new raster, so no pixels are shared; the properties are not
        // carried over (null).
        return new BufferedImage(colorModel, source.copyData(null), colorModel.isAlphaPremultiplied(), null);
    }

    /**
     * Frees what the image holds beyond its pixels; null is ignored and a failure is swallowed, so
     * this is safe on cleanup paths.
     */
    public static void closeSafely(@Nullable BufferedImage image)
    {
        if (image == null)
        {
            return;
        }
        try
        {
            image.flush();
        }
        catch (Throwable ignored)
        {
            // Nothing more can be released.
        }
    }

    /**
     * A new ARGB image of the source scaled by the factor, each side rounded. Without smoothing the
     * nearest pixel is taken, which keeps small icons crisp; with it, pixels are blended bilinearly.
     */
    public static BufferedImage getScaledImage(float scale, BufferedImage source, boolean smooth)
    {
        // scale must leave each side at least 1 px, since BufferedImage needs positive sizes; 16
        // px at 1.5 gives 24, but at 0.02 it rounds to 0.
        int width = Math.round(source.getWidth() * scale);
        int height = Math.round(source.getHeight() * scale);
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, smooth
                ? RenderingHints.VALUE_INTERPOLATION_BILINEAR
                : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        return scaled;
    }

    /**
     * A fully transparent ARGB image.
     */
    public static BufferedImage getNewBlankImage(int width, int height)
    {
        // Both width and height must be positive; new ARGB pixels start at 0, which is fully
        // transparent.
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
