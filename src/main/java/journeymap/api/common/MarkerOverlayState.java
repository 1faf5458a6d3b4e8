/*
 * Takes an immutable snapshot of a MarkerOverlay's values: the marker's own settings, its text
 * properties and its icon image. capture reads each value once and packs the UI and map-type sets
 * into long bit masks indexed by enum ordinal. matches later compares a live marker against the
 * snapshot field by field, plus a dimension and interactive flag supplied by the caller. equals
 * and hashCode compare two snapshots. Floats and doubles are compared by bit pattern, so NaN
 * equals NaN and 0.0 differs from -0.0. Any exception while reading makes capture return null and
 * matches return false.
 */
package journeymap.api.common;

import java.util.Objects;
import java.util.Set;

import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.client.model.TextProperties;
import journeymap.api.v2.common.Context;

import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.Nullable;

final class MarkerOverlayState
{
    /**
     * values() returns a fresh array on every call, so each array is cached once. The constants'
     * ordinals fix the bit positions used in every mask.
     */
    private static final Context.UI[] UI_VALUES = Context.UI.values();
    private static final Context.MapType[] MAP_TYPE_VALUES = Context.MapType.values();

    private final int displayOrder;
    @Nullable private final String overlayGroupName;
    @Nullable private final String label;
    @Nullable private final String title;
    private final int minZoom;
    private final int maxZoom;
    /**
     * Bit i is set when the constant with ordinal i was in the set. For example, a set holding
     * ordinals 0 and 2 becomes 0b101, which is 5.
     */
    private final long activeUIs;
    private final long activeMapTypes;

    /**
     * These masks use the same scheme but come from the TextProperties sets, kept apart from the
     * marker's own.
     */
    private final long textActiveUIs;
    private final long textActiveMapTypes;
    private final float textScale;
    private final int textColor;
    private final int textBackgroundColor;
    private final float textOpacity;
    private final float textBackgroundOpacity;
    private final boolean textFontShadow;
    private final int textMinZoom;
    private final int textMaxZoom;
    private final int textOffsetX;
    private final int textOffsetY;

    /**
     * capture never stores null here, because it rejects a marker whose icon has no location; the
     * constructor itself does no check.
     */
    private final ResourceLocation imageLocation;
    private final int imageColor;
    private final float imageOpacity;
    private final int textureX;
    private final int textureY;
    private final int textureWidth;
    private final int textureHeight;
    private final int imageRotation;
    private final double displayWidth;
    private final double displayHeight;
    private final double anchorX;
    private final double anchorY;
    private final boolean imageBlur;

    /**
     * Stores every value as given, with no validation; capture is the path that builds instances
     * from a marker.
     */
    MarkerOverlayState(int displayOrder, @Nullable String overlayGroupName, @Nullable String label, @Nullable String title,
                         int minZoom, int maxZoom, long activeUIs, long activeMapTypes, long textActiveUIs,
                         long textActiveMapTypes, float textScale, int textColor, int textBackgroundColor, float textOpacity,
                         float textBackgroundOpacity, boolean textFontShadow, int textMinZoom, int textMaxZoom,
                         int textOffsetX, int textOffsetY, ResourceLocation imageLocation, int imageColor,
                         float imageOpacity, int textureX, int textureY, int textureWidth, int textureHeight,
                         int imageRotation, double displayWidth, double displayHeight, double anchorX, double anchorY,
                         boolean imageBlur)
    {
        this.displayOrder = displayOrder;
        this.overlayGroupName = overlayGroupName;
        this.label = label;
        this.title = title;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.activeUIs = activeUIs;
        this.activeMapTypes = activeMapTypes;
        this.textActiveUIs = textActiveUIs;
        this.textActiveMapTypes = textActiveMapTypes;
        this.textScale = textScale;
        this.textColor = textColor;
        this.textBackgroundColor = textBackgroundColor;
        this.textOpacity = textOpacity;
        this.textBackgroundOpacity = textBackgroundOpacity;
        this.textFontShadow = textFontShadow;
        this.textMinZoom = textMinZoom;
        this.textMaxZoom = textMaxZoom;
        this.textOffsetX = textOffsetX;
        this.textOffsetY = textOffsetY;
        this.imageLocation = imageLocation;
        this.imageColor = imageColor;
        this.imageOpacity = imageOpacity;
        this.textureX = textureX;
        this.textureY = textureY;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.imageRotation = imageRotation;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.imageBlur = imageBlur;
    }

    /**
     * Returns null when the marker has no icon, no text properties, or an icon without an image
     * location. It also returns null when any getter or enumMask throws, such as a null set
     * (NullPointerException) or a set holding a value that is not one of the enum's constants
     * (IllegalArgumentException).
     */
    @Nullable
    static MarkerOverlayState capture(MarkerOverlay marker)
    {
        try
        {
            MapImage image = marker.getIcon();
            TextProperties text = marker.getTextProperties();
            // The null check on image comes first. A non-null imageLocation therefore also proves
            // image is non-null, so the later image getters cannot hit a null icon.
            ResourceLocation imageLocation = image == null ? null : image.getImageLocation();
            if (imageLocation == null || text == null)
            {
                return null;
            }

            return new MarkerOverlayState(marker.getDisplayOrder(), marker.getOverlayGroupName(), marker.getLabel(),
                    marker.getTitle(), marker.getMinZoom(), marker.getMaxZoom(),
                    enumMask(marker.getActiveUIs(), UI_VALUES), enumMask(marker.getActiveMapTypes(), MAP_TYPE_VALUES),
                    enumMask(text.getActiveUIs(), UI_VALUES), enumMask(text.getActiveMapTypes(), MAP_TYPE_VALUES),
                    text.getScale(), text.getColor(), text.getBackgroundColor(), text.getOpacity(),
                    text.getBackgroundOpacity(), text.hasFontShadow(), text.getMinZoom(), text.getMaxZoom(),
                    text.getOffsetX(), text.getOffsetY(), imageLocation, image.getColor(), image.getOpacity(),
                    image.getTextureX(), image.getTextureY(), image.getTextureWidth(), image.getTextureHeight(),
                    image.getRotation(), image.getDisplayWidth(), image.getDisplayHeight(), image.getAnchorX(),
                    image.getAnchorY(), image.isBlur());
        }
        catch (Throwable ignored)
        {
            // Throwable is caught, so even an Error thrown by a getter ends as null instead of
            // reaching the caller.
            return null;
        }
    }

    /**
     * The dimension and the interactive flag are not part of the snapshot, so the caller passes
     * the values it expects. The marker's getDimension and OverlayRegistry.isInteractive must
     * equal them. Masks are checked through matchesMask, which inspects the live sets without
     * building a new mask.
     */
    boolean matches(MarkerOverlay marker, int dimension, boolean interactive)
    {
        try
        {
            MapImage image = marker.getIcon();
            TextProperties text = marker.getTextProperties();
            // The && chain short-circuits, so the null checks on image and text run before any
            // getter on them, and the first mismatch stops the comparison. A live marker with a
            // null image location fails the Objects.equals test against a snapshot built by
            // capture.
            return image != null && text != null &&
                    dimension == marker.getDimension() &&
                    interactive == OverlayRegistry.isInteractive(marker) &&
                    displayOrder == marker.getDisplayOrder() &&
                    Objects.equals(overlayGroupName, marker.getOverlayGroupName()) &&
                    Objects.equals(label, marker.getLabel()) &&
                    Objects.equals(title, marker.getTitle()) &&
                    minZoom == marker.getMinZoom() &&
                    maxZoom == marker.getMaxZoom() &&
                    matchesMask(activeUIs, marker.getActiveUIs(), UI_VALUES) &&
                    matchesMask(activeMapTypes, marker.getActiveMapTypes(), MAP_TYPE_VALUES) &&
                    matchesMask(textActiveUIs, text.getActiveUIs(), UI_VALUES) &&
                    matchesMask(textActiveMapTypes, text.getActiveMapTypes(), MAP_TYPE_VALUES) &&
                    same(textScale, text.getScale()) &&
                    textColor == text.getColor() &&
                    textBackgroundColor == text.getBackgroundColor() &&
                    same(textOpacity, text.getOpacity()) &&
                    same(textBackgroundOpacity, text.getBackgroundOpacity()) &&
                    textFontShadow == text.hasFontShadow() &&
                    textMinZoom == text.getMinZoom() &&
                    textMaxZoom == text.getMaxZoom() &&
                    textOffsetX == text.getOffsetX() &&
                    textOffsetY == text.getOffsetY() &&
                    Objects.equals(imageLocation, image.getImageLocation()) &&
                    imageColor == image.getColor() &&
                    same(imageOpacity, image.getOpacity()) &&
                    textureX == image.getTextureX() &&
                    textureY == image.getTextureY() &&
                    textureWidth == image.getTextureWidth() &&
                    textureHeight == image.getTextureHeight() &&
                    imageRotation == image.getRotation() &&
                    same(displayWidth, image.getDisplayWidth()) &&
                    same(displayHeight, image.getDisplayHeight()) &&
                    same(anchorX, image.getAnchorX()) &&
                    same(anchorY, image.getAnchorY()) &&
                    imageBlur == image.isBlur();
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    /**
     * A null set throws NullPointerException, and an enum with more than 64 constants throws
     * IllegalArgumentException. An empty set gives 0. For enum constants A, B, C, D, the set {A,
     * C} sets bits 0 and 2, so the mask is 5.
     */
    private static <E extends Enum<E>> long enumMask(Set<E> values, E[] constants)
    {
        Objects.requireNonNull(values, "values");
        if (constants.length > Long.SIZE)
        {
            throw new IllegalArgumentException("Enum does not fit in a long mask");
        }
        final int size = values.size();
        if (size == 0)
        {
            return 0L;
        }
        // A set of distinct E values as large as the constant array must hold every constant, so
        // the full mask is returned without scanning.
        if (size == constants.length)
        {
            return fullMask(constants.length);
        }

        long mask = 0L;
        for (E value : constants)
        {
            if (values.contains(value))
            {
                mask |= 1L << value.ordinal();
            }
        }
        // Only constants are tested with contains. If the set holds some other element, such as
        // null, fewer bits end up set than its size, and the call throws.
        if (Long.bitCount(mask) != size)
        {
            throw new IllegalArgumentException("Set contains an unsupported enum value");
        }
        return mask;
    }

    /**
     * Checks whether a set holds exactly the constants whose bits are set in expected. The null
     * and size guards match enumMask, but a size mismatch returns false instead of throwing.
     */
    private static <E extends Enum<E>> boolean matchesMask(long expected, Set<E> values, E[] constants)
    {
        Objects.requireNonNull(values, "values");
        if (constants.length > Long.SIZE)
        {
            throw new IllegalArgumentException("Enum does not fit in a long mask");
        }

        final int size = values.size();
        // Unequal counts cannot match. For example, a set of 3 against mask 0b101, which has 2
        // bits set, fails here at once.
        if (size != Long.bitCount(expected))
        {
            return false;
        }
        // Once the counts are equal, an empty set matches the zero mask. A set holding every
        // constant matches a mask with that many bits set, which is the full mask when expected
        // came from enumMask.
        if (size == 0 || size == constants.length)
        {
            return true;
        }

        // With the counts already equal, it is enough to check only one side: that every set bit
        // is in the set, or that every clear bit is absent. The smaller side is picked. With 4
        // constants and expected 0b0101, the size is 2 and 2 <= 2, so ordinals 0 and 2 are checked
        // for presence. With expected 0b0111, the size is 3, so only ordinal 3 is checked, and it
        // must be absent.
        boolean checkPresent = size <= constants.length - size;
        for (E value : constants)
        {
            boolean expectedPresent = (expected & (1L << value.ordinal())) != 0L;
            // Constants on the other side are skipped, because a mismatch there would force one on
            // the checked side, given equal counts.
            if (expectedPresent == checkPresent && values.contains(value) != expectedPresent)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Java masks long shift distances to 6 bits, so 1L << 64 would equal 1L and give 0. A size of
     * 64 therefore returns -1L, which has all bits set. A size of 3 gives (1 << 3) - 1, which is 7
     * (0b111).
     */
    private static long fullMask(int size)
    {
        return size == Long.SIZE ? -1L : (1L << size) - 1L;
    }

    /**
     * Bit-pattern comparison, unlike ==, treats NaN as equal to NaN (floatToIntBits folds every
     * NaN to one pattern) and 0.0f as different from -0.0f. This keeps matches and equals
     * consistent with Float's own equals and hashCode.
     */
    private static boolean same(float first, float second)
    {
        return Float.floatToIntBits(first) == Float.floatToIntBits(second);
    }

    /**
     * The same bit-pattern rule as the float overload, applied through doubleToLongBits.
     */
    private static boolean same(double first, double second)
    {
        return Double.doubleToLongBits(first) == Double.doubleToLongBits(second);
    }

    int displayOrder()
    {
        return displayOrder;
    }

    @Nullable
    String overlayGroupName()
    {
        return overlayGroupName;
    }

    @Nullable
    String label()
    {
        return label;
    }

    @Nullable
    String title()
    {
        return title;
    }

    int minZoom()
    {
        return minZoom;
    }

    int maxZoom()
    {
        return maxZoom;
    }

    /**
     * Returns the raw bit mask, not a set. Bit positions follow the ordinals of Context.UI.
     */
    long activeUIs()
    {
        return activeUIs;
    }

    long activeMapTypes()
    {
        return activeMapTypes;
    }

    long textActiveUIs()
    {
        return textActiveUIs;
    }

    long textActiveMapTypes()
    {
        return textActiveMapTypes;
    }

    float textScale()
    {
        return textScale;
    }

    int textColor()
    {
        return textColor;
    }

    int textBackgroundColor()
    {
        return textBackgroundColor;
    }

    float textOpacity()
    {
        return textOpacity;
    }

    float textBackgroundOpacity()
    {
        return textBackgroundOpacity;
    }

    boolean textFontShadow()
    {
        return textFontShadow;
    }

    int textMinZoom()
    {
        return textMinZoom;
    }

    int textMaxZoom()
    {
        return textMaxZoom;
    }

    int textOffsetX()
    {
        return textOffsetX;
    }

    int textOffsetY()
    {
        return textOffsetY;
    }

    ResourceLocation imageLocation()
    {
        return imageLocation;
    }

    int imageColor()
    {
        return imageColor;
    }

    float imageOpacity()
    {
        return imageOpacity;
    }

    int textureX()
    {
        return textureX;
    }

    int textureY()
    {
        return textureY;
    }

    int textureWidth()
    {
        return textureWidth;
    }

    int textureHeight()
    {
        return textureHeight;
    }

    int imageRotation()
    {
        return imageRotation;
    }

    double displayWidth()
    {
        return displayWidth;
    }

    double displayHeight()
    {
        return displayHeight;
    }

    double anchorX()
    {
        return anchorX;
    }

    double anchorY()
    {
        return anchorY;
    }

    boolean imageBlur()
    {
        return imageBlur;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // instanceof also rejects null, and since the class is final, the test is symmetric.
        if (!(o instanceof MarkerOverlayState)) return false;
        MarkerOverlayState that = (MarkerOverlayState) o;
        return displayOrder == that.displayOrder &&
                Objects.equals(overlayGroupName, that.overlayGroupName) &&
                Objects.equals(label, that.label) &&
                Objects.equals(title, that.title) &&
                minZoom == that.minZoom &&
                maxZoom == that.maxZoom &&
                activeUIs == that.activeUIs &&
                activeMapTypes == that.activeMapTypes &&
                textActiveUIs == that.textActiveUIs &&
                textActiveMapTypes == that.textActiveMapTypes &&
                same(textScale, that.textScale) &&
                textColor == that.textColor &&
                textBackgroundColor == that.textBackgroundColor &&
                same(textOpacity, that.textOpacity) &&
                same(textBackgroundOpacity, that.textBackgroundOpacity) &&
                textFontShadow == that.textFontShadow &&
                textMinZoom == that.textMinZoom &&
                textMaxZoom == that.textMaxZoom &&
                textOffsetX == that.textOffsetX &&
                textOffsetY == that.textOffsetY &&
                Objects.equals(imageLocation, that.imageLocation) &&
                imageColor == that.imageColor &&
                same(imageOpacity, that.imageOpacity) &&
                textureX == that.textureX &&
                textureY == that.textureY &&
                textureWidth == that.textureWidth &&
                textureHeight == that.textureHeight &&
                imageRotation == that.imageRotation &&
                same(displayWidth, that.displayWidth) &&
                same(displayHeight, that.displayHeight) &&
                same(anchorX, that.anchorX) &&
                same(anchorY, that.anchorY) &&
                imageBlur == that.imageBlur;
    }

    /**
     * Objects.hash boxes each value. Float.hashCode and Double.hashCode use the same bit
     * conversions as same(), so snapshots that are equal hash equally, including ones holding NaN.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(displayOrder, overlayGroupName, label, title, minZoom, maxZoom, activeUIs, activeMapTypes,
                textActiveUIs, textActiveMapTypes, textScale, textColor, textBackgroundColor, textOpacity,
                textBackgroundOpacity, textFontShadow, textMinZoom, textMaxZoom, textOffsetX, textOffsetY,
                imageLocation, imageColor, imageOpacity, textureX, textureY, textureWidth, textureHeight, imageRotation,
                displayWidth, displayHeight, anchorX, anchorY, imageBlur);
    }

    /**
     * Masks print as plain decimal longs; for example, ordinals 0 and 2 show as 5.
     */
    @Override
    public String toString()
    {
        return "MarkerOverlayState[displayOrder=" + displayOrder + ", overlayGroupName=" + overlayGroupName + ", label=" + label +
                ", title=" + title + ", minZoom=" + minZoom + ", maxZoom=" + maxZoom + ", activeUIs=" + activeUIs +
                ", activeMapTypes=" + activeMapTypes + ", textActiveUIs=" + textActiveUIs + ", textActiveMapTypes=" +
                textActiveMapTypes + ", textScale=" + textScale + ", textColor=" + textColor + ", textBackgroundColor=" +
                textBackgroundColor + ", textOpacity=" + textOpacity + ", textBackgroundOpacity=" + textBackgroundOpacity +
                ", textFontShadow=" + textFontShadow + ", textMinZoom=" + textMinZoom + ", textMaxZoom=" + textMaxZoom +
                ", textOffsetX=" + textOffsetX + ", textOffsetY=" + textOffsetY + ", imageLocation=" + imageLocation +
                ", imageColor=" + imageColor + ", imageOpacity=" + imageOpacity + ", textureX=" + textureX +
                ", textureY=" + textureY + ", textureWidth=" + textureWidth + ", textureHeight=" + textureHeight +
                ", imageRotation=" + imageRotation + ", displayWidth=" + displayWidth + ", displayHeight=" +
                displayHeight + ", anchorX=" + anchorX + ", anchorY=" + anchorY + ", imageBlur=" + imageBlur + "]";
    }
}
