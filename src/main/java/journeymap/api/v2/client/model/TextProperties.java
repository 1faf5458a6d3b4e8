package journeymap.api.v2.client.model;

import java.util.EnumSet;
import java.util.Set;

import journeymap.api.v2.common.Context;

/**
 * How an overlay's label is drawn, and in which UIs, map types and zoom range it is shown. By
 * default the label is white on a half-transparent black background, with a font shadow, in every
 * UI, map type and zoom. Colours are 0xRRGGBB; the setters return this for chaining.
 */
public class TextProperties {
    /**
     * These limit only the label, separately from the overlay's own UIs and map types.
     */
    private EnumSet<Context.UI> activeUIs = EnumSet.allOf(Context.UI.class);
    private EnumSet<Context.MapType> activeMapTypes = EnumSet.allOf(Context.MapType.class);
    private float scale = 1f;
    private int color = 0xFFFFFF;
    private int backgroundColor = 0x000000;
    private float opacity = 1f;
    private float backgroundOpacity = 0.5f;
    private boolean fontShadow = true;
    private int minZoom = 0;
    /**
     * With min 0 and max Integer.MAX_VALUE the label passes at every zoom of 0 or more.
     */
    private int maxZoom = Integer.MAX_VALUE;
    private int offsetX = 0;
    /**
     * Both offsets start at 0, so the label is not moved.
     */
    private int offsetY = 0;

    /**
     * Returns the live set, so changes made through it take effect.
     */
    public Set<Context.UI> getActiveUIs() {
        return activeUIs;
    }

    public Set<Context.MapType> getActiveMapTypes() {
        return activeMapTypes;
    }

    public float getScale() {
        return scale;
    }

    public int getColor() {
        return color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getOpacity() {
        return opacity;
    }

    public float getBackgroundOpacity() {
        return backgroundOpacity;
    }

    public boolean hasFontShadow() {
        return fontShadow;
    }

    public int getMinZoom() {
        return minZoom;
    }

    /**
     * The label is shown only at this zoom or closer; the overlay itself is not affected.
     */
    public TextProperties setMinZoom(int minZoom) {
        // Not checked against maxZoom; a minimum above the maximum hides the label at every zoom.
        this.minZoom = minZoom;
        return this;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
