/*
 * Declares a waypoint group as the API exposes it: its identity, name, description and tag, the
 * guids of its member waypoints, and display flags, colours and icon settings that match those on
 * Waypoint, plus group-only switches for locking, locator-bar display and the override toggles.
 * Mod id, guid and the member list can only be read here, other properties pair a getter with a
 * setter, and waypoints join through addWaypoint.
 */
package journeymap.api.v2.common.waypoint;

import java.util.List;

import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A named group of waypoints. Its flags, colours and icon can override those of its waypoints.
 */
public interface WaypointGroup {
    String getModId();

    /**
     * The id that IServerAPI uses to look up and delete a group, for a player or globally.
     */
    String getGuid();

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    /**
     * An optional tag that may be null and may be set back to null.
     */
    @Nullable
    String getTag();

    void setTag(@Nullable String tag);

    /**
     * The guids of the waypoints in this group.
     */
    List<String> getWaypointIds();

    /**
     * Moves the waypoint into this group when the group rules allow it.
     */
    boolean addWaypoint(Waypoint waypoint);

    Integer getColor();

    void setColor(Integer color);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isPersistent();

    void setPersistent(boolean persistent);

    boolean showDeviation();

    void setShowDeviation(boolean deviation);

    boolean isLocked();

    void setLocked(boolean locked);

    boolean colorOverride();

    void setColorOverride(boolean colorOverride);

    boolean iconOverride();

    void setIconOverride(boolean override);

    boolean overrideColors();

    void setOverrideColors(boolean overrideColors);

    boolean overrideSettings();

    void setOverrideSettings(boolean overrideSettings);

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

    /**
     * Only groups carry this flag; Waypoint has no locator-bar setting of its own.
     */
    boolean isShowOnLocatorBar();

    void setShowOnLocatorBar(boolean showOnLocatorBar);

    Integer getBeaconColor();

    void setBeaconColor(Integer beaconColor);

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
     * Free string values stored under a key, as on Waypoint; the getter may return null, and the
     * setter accepts null data.
     */
    @Nullable
    String getCustomData(String key);

    void setCustomData(String key, @Nullable String data);
}
