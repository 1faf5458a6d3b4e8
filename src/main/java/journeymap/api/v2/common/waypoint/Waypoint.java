/*
 * Declares the waypoint contract shared by plugins, WaypointFactory and the server API: identity,
 * text, a block position, an ARGB colour, dimensions, display flags, icon settings and per-key
 * custom strings. Most properties pair a getter with a setter, while mod id, id, guid and group id
 * can only be read here.
 */
package journeymap.api.v2.common.waypoint;

import java.util.Collection;
import java.util.Set;

import journeymap.api.v2.common.util.BlockPos;

import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A waypoint: a named, coloured position in one or more dimensions, with display flags and an
 * icon.
 */
public interface Waypoint {
    /**
     * The mod that owns the waypoint; WaypointFactory sets it to the modId it is given.
     */
    String getModId();

    /**
     * An id built from the mod id and the position, unlike {@link #getGuid()}, which is unique.
     */
    String getId();

    String getGuid();

    @Nullable
    String getDescription();

    void setDescription(@Nullable String description);

    /**
     * The group the waypoint sits in; waypoints made by WaypointFactory start in the default
     * group.
     */
    String getGroupId();

    String getName();

    void setName(String name);

    void setPos(int x, int y, int z);

    void setBlockPos(BlockPos pos);

    BlockPos getBlockPos();

    int getX();

    void setX(int x);

    int getY();

    void setY(int y);

    int getZ();

    void setZ(int z);

    /**
     * The colour is packed as 0xAARRGGBB; the channel accessors read and write one byte of it.
     */
    int getColor();

    void setColor(int color);

    /**
     * For a colour of 0xFF336699, getRed gives 0x33 (51), getGreen gives 0x66 (102) and getBlue
     * gives 0x99 (153).
     */
    int getRed();

    void setRed(int red);

    int getGreen();

    void setGreen(int green);

    int getBlue();

    void setBlue(int blue);

    /**
     * Dimension names such as "minecraft:the_nether"; a waypoint made by WaypointFactory starts
     * with exactly one.
     */
    Set<String> getDimensions();

    void setDimensions(Collection<String> dimensions);

    String getPrimaryDimension();

    void setPrimaryDimension(String dimension);

    /**
     * Whether the waypoint is saved, or only kept for the session, as chosen by the persistent
     * flag of WaypointFactory.
     */
    boolean isPersistent();

    void setPersistent(boolean persistent);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean showDeviation();

    void setShowDeviation(boolean showDeviation);

    boolean showBeacon();

    void setShowBeacon(boolean showBeacon);

    boolean showOnMap();

    void setShowOnMap(boolean showOnMap);

    boolean showInWorld();

    void setShowInWorld(boolean showInWorld);

    boolean showLabel();

    void setShowLabel(boolean showLabel);

    boolean showIcon();

    void setShowIcon(boolean showIcon);

    @Nullable
    Integer getBeaconColor();

    void setBeaconColor(Integer beaconColor);

    @Nullable
    Integer getLabelColor();

    void setLabelColor(Integer labelColor);

    int getIconRotation();

    void setIconRotation(int rotation);

    Integer getIconColor();

    void setIconColor(Integer color);

    float getIconOpacity();

    void setIconOpacity(float opacity);

    ResourceLocation getIconIdentifier();

    void setIconIdentifier(ResourceLocation identifier);

    int getIconTextureWidth();

    void setIconTextureWidth(Integer width);

    int getIconTextureHeight();

    void setIconTextureHeight(Integer height);

    /**
     * Free string values stored under a key; the getter may return null, and the setter accepts
     * null data.
     */
    @Nullable
    String getCustomData(String key);

    void setCustomData(String key, @Nullable String data);
}
