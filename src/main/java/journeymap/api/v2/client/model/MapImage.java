package journeymap.api.v2.client.model;

import java.awt.image.BufferedImage;

import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * An image drawn on the map: either a BufferedImage or a region of a texture. It is drawn at its
 * display size (the texture region's size unless set), rotated by its rotation in degrees and
 * placed with its anchor point on the map position. Colour is 0xRRGGBB and tints the image.
 * The setters return this for chaining.
 */
public class MapImage {
    @Nullable
    private final BufferedImage image;
    @Nullable
    private final ResourceLocation imageLocation;
    private final int textureX;
    private final int textureY;
    private final int textureWidth;
    private final int textureHeight;
    /**
     * White leaves the image in its own colours.
     */
    private int color = 0xFFFFFF;
    private float opacity = 1f;
    /**
     * In degrees; 0 means no rotation.
     */
    private int rotation;
    private double displayWidth;
    private double displayHeight;
    private double anchorX;
    private double anchorY;
    private boolean blur = true;

    public MapImage(BufferedImage image) {
        this.image = image;
        this.imageLocation = null;
        this.textureX = 0;
        this.textureY = 0;
        // The whole image is used from 0, 0. A null image throws NullPointerException here.
        this.textureWidth = image.getWidth();
        this.textureHeight = image.getHeight();
        this.displayWidth = textureWidth;
        this.displayHeight = textureHeight;
    }

    public MapImage(ResourceLocation imageLocation, int textureWidth, int textureHeight) {
        // Uses the region from 0, 0, white and fully opaque.
        this(imageLocation, 0, 0, textureWidth, textureHeight, 0xFFFFFF, 1f);
    }

    public MapImage(ResourceLocation imageLocation, int textureX, int textureY, int textureWidth, int textureHeight,
                    int color, float opacity) {
        this.image = null;
        this.imageLocation = imageLocation;
        this.textureX = textureX;
        this.textureY = textureY;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.color = color;
        this.opacity = opacity;
        // Example: a 32 by 16 region is drawn 32 by 16 until a different size is set.
        this.displayWidth = textureWidth;
        this.displayHeight = textureHeight;
    }

    /**
     * Null when the image is given as a texture location.
     */
    @Nullable
    public BufferedImage getImage() {
        return image;
    }

    /**
     * Null when the image is given as a BufferedImage.
     */
    @Nullable
    public ResourceLocation getImageLocation() {
        return imageLocation;
    }

    public int getTextureX() {
        return textureX;
    }

    public int getTextureY() {
        return textureY;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public int getColor() {
        return color;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getRotation() {
        return rotation;
    }

    public double getDisplayWidth() {
        return displayWidth;
    }

    public double getDisplayHeight() {
        return displayHeight;
    }

    /**
     * The anchor is in display pixels from the image's top-left corner; it starts at 0, 0.
     */
    public double getAnchorX() {
        return anchorX;
    }

    public double getAnchorY() {
        return anchorY;
    }

    /**
     * Puts the anchor at the centre of the current display size.
     */
    public MapImage centerAnchors() {
        // Example: at a 32 by 16 display size the anchor is 16, 8. It is stored, not recomputed,
        // so the anchor stays put if the display size changes later.
        this.anchorX = displayWidth / 2.0;
        this.anchorY = displayHeight / 2.0;
        return this;
    }

    public boolean isBlur() {
        return blur;
    }

    /**
     * Whether the texture is filtered smoothly when scaled; on by default.
     */
    public MapImage setBlur(boolean blur) {
        this.blur = blur;
        return this;
    }
}
