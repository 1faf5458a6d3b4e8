/*
 * Holds the mutable drawing settings for a polygon: fill and outline colour, their opacities, the
 * outline width, and an optional image for the fill. A new instance fills with half-transparent
 * black, outlines in fully opaque black at width 2, and has no image.
 */
package journeymap.api.v2.client.model;

import java.awt.image.BufferedImage;

import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * How a polygon is filled and outlined. Colours are 0xRRGGBB. The fill may also be textured with
 * an image, given either as a BufferedImage or as a texture location. The setters return this for
 * chaining.
 */
public class ShapeProperties {
    /**
     * Colours hold only 0xRRGGBB; transparency lives in the separate opacity fields, so 0x000000
     * here is black, not invisible.
     */
    private int fillColor = 0x000000;
    /**
     * At 0.5f the fill is half transparent, while the stroke starts at 1f and so is drawn fully
     * opaque.
     */
    private float fillOpacity = 0.5f;
    private int strokeColor = 0x000000;
    private float strokeWidth = 2f;
    private float strokeOpacity = 1f;
    /**
     * Both image fields start as null and both setters accept null; nothing here stops a
     * BufferedImage and a texture location from being set together.
     */
    @Nullable
    private BufferedImage image;
    @Nullable
    private ResourceLocation imageLocation;

    public int getFillColor() {
        return fillColor;
    }

    public float getFillOpacity() {
        return fillOpacity;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getStrokeOpacity() {
        return strokeOpacity;
    }

    /**
     * Each setter changes this object in place, so one instance passed to several overlays changes
     * how all of them are drawn.
     */
    public ShapeProperties setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public ShapeProperties setFillOpacity(float fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }

    public ShapeProperties setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public ShapeProperties setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public ShapeProperties setStrokeOpacity(float strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
        return this;
    }

    @Nullable
    public BufferedImage getImage() {
        return image;
    }

    public ShapeProperties setImage(@Nullable BufferedImage image) {
        this.image = image;
        return this;
    }

    @Nullable
    public ResourceLocation getImageLocation() {
        return imageLocation;
    }

    public ShapeProperties setImageLocation(@Nullable ResourceLocation imageLocation) {
        this.imageLocation = imageLocation;
        return this;
    }
}
