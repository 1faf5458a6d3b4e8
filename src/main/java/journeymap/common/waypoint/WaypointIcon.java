/*
 * Describes how a waypoint icon is drawn and converts it to and from stored data through CODEC,
 * which requires a texture name and fills in defaults for the five optional fields. The
 * constructors build icons with the dirty flag unset, including copies of dirty icons. Each
 * property setter writes one field and raises the flag, which stays up until setDirty(false).
 * equals and hashCode compare only the six stored values.
 */
package journeymap.common.waypoint;

import info.journeymap.shaded.com.mojang.serialization.Codec;
import info.journeymap.shaded.com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.Optional;

import journeymap.common.helper.JMResourceLocation;

import net.minecraft.util.ResourceLocation;

/**
 * The icon drawn for a waypoint or group: its texture, tint, opacity, rotation and texture size.
 * Every setter marks it dirty. A null colour means "use the waypoint's colour".
 */
public class WaypointIcon {
    /**
     * Both textures are in the journeymap namespace; the no-argument constructor uses
     * DEFAULT_ICON_NORMAL.
     */
    public static final ResourceLocation DEFAULT_ICON_NORMAL = JMResourceLocation.fromNamespaceAndPath("journeymap", "ui/img/waypoint-icon.png");
    public static final ResourceLocation DEFAULT_ICON_DEATH = JMResourceLocation.fromNamespaceAndPath("journeymap", "ui/img/waypoint-death-icon.png");
    /** The default icon textures are 16 px square. */
    public static final int DEFAULT_TEXTURE_SIZE = 16;

    /**
     * Only the texture is required; a missing colour stays null.
     */
    public static final Codec<WaypointIcon> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.xmap(ResourceLocation::new, ResourceLocation::toString).fieldOf("resourceLocation").forGetter(WaypointIcon::getResourceLocation),
            Codec.INT.optionalFieldOf("color").forGetter(icon -> Optional.ofNullable(icon.getColor())),
            Codec.FLOAT.optionalFieldOf("opacity", 1.0f).forGetter(WaypointIcon::getOpacity),
            Codec.INT.optionalFieldOf("rotation", 0).forGetter(WaypointIcon::getRotation),
            Codec.INT.optionalFieldOf("textureWidth", DEFAULT_TEXTURE_SIZE).forGetter(WaypointIcon::getTextureWidth),
            Codec.INT.optionalFieldOf("textureHeight", DEFAULT_TEXTURE_SIZE).forGetter(WaypointIcon::getTextureHeight)
    ).apply(instance, (location, color, opacity, rotation, width, height) ->
            new WaypointIcon(location, color.orElse(null), opacity, rotation, width, height)));

    private ResourceLocation resourceLocation;
    /**
     * This is an Integer so that null can mean no tint. The codec writes no color field when it is
     * null, and reading a record without that field gives null again.
     */
    private Integer color;
    /**
     * Decoded as 1.0 when the field is missing; setOpacity stores whatever value it is given.
     */
    private float opacity;
    private int rotation;
    private int textureWidth;
    private int textureHeight;

    private transient boolean dirty;

    /** The normal waypoint icon. */
    public WaypointIcon() {
        this(DEFAULT_ICON_NORMAL);
    }

    /** The given texture at the default size, untinted, opaque and upright. */
    public WaypointIcon(ResourceLocation resourceLocation) {
        this(resourceLocation, null, 1.0f, 0, DEFAULT_TEXTURE_SIZE, DEFAULT_TEXTURE_SIZE);
    }

    /**
     * Copies the six values but not the dirty flag, so a copy of an edited icon starts clean. The
     * copy shares the original's ResourceLocation object.
     */
    public WaypointIcon(WaypointIcon original) {
        this(original.resourceLocation, original.color, original.opacity, original.rotation, original.textureWidth, original.textureHeight);
    }

    /**
     * Every other constructor and the codec's decoder end up here; it sets only the six stored
     * values.
     */
    private WaypointIcon(ResourceLocation resourceLocation, Integer color, float opacity, int rotation, int textureWidth, int textureHeight) {
        this.resourceLocation = resourceLocation;
        this.color = color;
        this.opacity = opacity;
        this.rotation = rotation;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public ResourceLocation getResourceLocation() {
        return resourceLocation;
    }

    /**
     * The setters do not compare old and new values, so setColor(5) on an icon whose colour is
     * already 5 still marks it dirty.
     */
    public void setResourceLocation(ResourceLocation resourceLocation) {
        this.resourceLocation = resourceLocation;
        this.dirty = true;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
        this.dirty = true;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        this.dirty = true;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        this.dirty = true;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    /**
     * Takes an Integer but stores an int, so passing null throws a NullPointerException when the
     * value is unboxed; setTextureHeight behaves the same.
     */
    public void setTextureWidth(Integer textureWidth) {
        this.textureWidth = textureWidth;
        this.dirty = true;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public void setTextureHeight(Integer textureHeight) {
        this.textureHeight = textureHeight;
        this.dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Two icons with the same six values are equal even if only one is dirty. Float.compare treats
     * two NaN opacities as equal but 0.0 and -0.0 as different.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WaypointIcon other = (WaypointIcon) o;
        return Float.compare(opacity, other.opacity) == 0
                && rotation == other.rotation
                && textureWidth == other.textureWidth
                && textureHeight == other.textureHeight
                && Objects.equals(resourceLocation, other.resourceLocation)
                && Objects.equals(color, other.color);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal icons hash alike; opacity and rotation are
        // boxed before hashing.
        return Objects.hash(resourceLocation, color, opacity, rotation, textureWidth, textureHeight);
    }
}
