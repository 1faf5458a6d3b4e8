/*
 * Models one waypoint group: its identity (guid, modId), name, description, tag, three colors and
 * custom data live here, while display flags are delegated to a GroupSettings and icon attributes
 * to a WaypointIcon. Nearly every setter calls setDirty, which pushes the flag into settings and
 * icon as well, and isDirty reports true if any of the three is dirty. Membership is not stored in
 * the group: waypoint ids are fetched from the WaypointGroupStore singleton on each call, and
 * addWaypoint moves a waypoint in by rewriting its group id and saving it through WaypointStore.
 * toString serializes the object with a version-limited Gson.
 */
package journeymap.common.waypoint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Since;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.client.waypoint.ClientWaypointImpl;

import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class WaypointGroupImpl implements WaypointGroup {
    public static final int VERSION = 1;
    public static final Gson GSON = new GsonBuilder().setVersion(VERSION).create();

    /**
     * Held as a string; the default is "1", the text of VERSION.
     */
    @Since(VERSION)
    protected String version = Integer.toString(VERSION);
    @Since(VERSION)
    protected final String guid;
    @Since(VERSION)
    protected GroupSettings settings;
    @Since(VERSION)
    protected String name;
    @Since(VERSION)
    protected final String modId;
    @Since(VERSION)
    protected String description;
    @Since(VERSION)
    protected WaypointIcon icon;
    @Since(VERSION)
    protected Integer color;
    @Since(VERSION)
    protected Integer beaconColor;
    @Since(VERSION)
    protected Integer labelColor;

    protected String tag;
    protected boolean locked;

    /**
     * Marked transient so Gson leaves it out of toString output.
     */
    protected transient boolean dirty;

    /**
     * A single free-form string, kept apart from customDataMap; the two are read and written by
     * different overloads.
     */
    protected String customData;

    protected Map<String, String> customDataMap;

    /**
     * Settings and icon are created here because most accessors dereference them; color,
     * beaconColor, labelColor, description and tag start as null.
     */
    public WaypointGroupImpl(String modId, String name, String guid) {
        this.guid = guid;
        this.modId = modId;
        this.name = name;
        this.settings = new GroupSettings();
        this.icon = new WaypointIcon();
    }

    /**
     * Generates a random UUID string as the guid, so two groups built this way differ under
     * equals.
     */
    public WaypointGroupImpl(String modId, String name) {
        this(modId, name, UUID.randomUUID().toString());
    }

    /**
     * Used to rebuild a group from stored values; an empty Optional leaves the matching field
     * null, beaconColor and labelColor are never set here, and settings and icon must be non-null
     * for the delegating methods to work.
     */
    public WaypointGroupImpl(String name, String version, String modId, String guid, Optional<String> description,
                             Optional<Integer> color, WaypointIcon icon, GroupSettings settings,
                             Optional<String> customData, String tag,
                             Optional<Map<String, String>> customDataMap) {
        this.version = version;
        this.guid = guid;
        this.settings = settings;
        this.name = name;
        this.modId = modId;
        description.ifPresent(val -> this.description = val);
        // The method reference binds to the one-argument setCustomData, which writes the plain
        // string and does not mark the group dirty.
        customData.ifPresent(this::setCustomData);
        this.icon = icon;

        this.color = color.orElse(null);
        this.tag = tag;
        customDataMap.ifPresent(map -> this.customDataMap = map);
    }

    public void setVersion(String version) {
        this.version = version;
        setDirty();
    }

    public void setSettings(GroupSettings settings) {
        this.settings = settings;
        setDirty();
    }

    public void setIcon(WaypointIcon icon) {
        this.icon = icon;
        setDirty();
    }

    @Override
    public Integer getColor() {
        return color;
    }

    @Override
    public void setColor(Integer color) {
        this.color = color;
        setDirty();
    }

    @Override
    public List<String> getWaypointIds() {
        // Asks the store every time rather than caching, so the list follows the store's current
        // contents.
        return WaypointGroupStore.getInstance().getWaypointsIds(this);
    }

    /**
     * Makes the same store query as getWaypointIds and returns only its size.
     */
    public int count() {
        return WaypointGroupStore.getInstance().getWaypointsIds(this).size();
    }

    @Override
    public String getGuid() {
        return guid;
    }

    public GroupSettings getSettings() {
        return settings;
    }

    public WaypointIcon getIcon() {
        return icon;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        setDirty();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
        setDirty();
    }

    @Override
    @Nullable
    public String getTag() {
        return tag;
    }

    @Override
    public void setTag(@Nullable String tag) {
        this.tag = tag;
        setDirty();
    }

    @Override
    public boolean isEnabled() {
        return settings.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        settings.setEnabled(enabled);
        setDirty();
    }

    @Override
    public boolean isPersistent() {
        return settings.isPersistent();
    }

    @Override
    public void setPersistent(boolean persistent) {
        // Unlike the neighbouring flag setters, this one does not call setDirty.
        settings.setPersistent(persistent);
    }

    @Override
    public boolean showDeviation() {
        return settings.showDeviation();
    }

    @Override
    public void setShowDeviation(boolean deviation) {
        settings.setShowDeviation(deviation);
        setDirty();
    }

    @Override
    public boolean isLocked() {
        return settings.isLocked();
    }

    @Override
    public void setLocked(boolean locked) {
        settings.setLocked(locked);
        setDirty();
    }

    /**
     * True only when the icon, beacon and label color overrides are all on; setting it writes the
     * same value to all three.
     */
    @Override
    public boolean colorOverride() {
        return allColorsOverridden();
    }

    @Override
    public void setColorOverride(boolean colorOverride) {
        setAllColorOverrides(colorOverride);
        setDirty();
    }

    @Override
    public boolean iconOverride() {
        return settings.isOverrideIconImage();
    }

    @Override
    public void setIconOverride(boolean override) {
        settings.setOverrideIconImage(override);
        setDirty();
    }

    /**
     * For example, icon and beacon overrides on with the label override off yields false, even
     * though two of three are set.
     */
    private boolean allColorsOverridden() {
        return settings.isOverrideIconColor() &&
                settings.isOverrideBeaconColor() &&
                settings.isOverrideLabelColor();
    }

    private void setAllColorOverrides(boolean override) {
        settings.setOverrideIconColor(override);
        settings.setOverrideBeaconColor(override);
        settings.setOverrideLabelColor(override);
    }

    /**
     * Reads the same settings flag as iconOverride.
     */
    public boolean overrideIconImage() {
        return settings.isOverrideIconImage();
    }

    public void setOverrideIconImage(boolean override) {
        settings.setOverrideIconImage(override);
        setDirty();
    }

    public boolean overrideIconColor() {
        return settings.isOverrideIconColor();
    }

    public void setOverrideIconColor(boolean override) {
        settings.setOverrideIconColor(override);
        setDirty();
    }

    public boolean overrideBeaconColor() {
        return settings.isOverrideBeaconColor();
    }

    public void setOverrideBeaconColor(boolean override) {
        settings.setOverrideBeaconColor(override);
        setDirty();
    }

    public boolean overrideLabelColor() {
        return settings.isOverrideLabelColor();
    }

    public void setOverrideLabelColor(boolean override) {
        settings.setOverrideLabelColor(override);
        setDirty();
    }

    @Override
    public boolean showBeacon() {
        return settings.isBeaconEnabled();
    }

    @Override
    public void setShowBeacon(boolean showBeacon) {
        settings.setBeaconEnabled(showBeacon);
        setDirty();
    }

    @Override
    public boolean showOnMap() {
        return settings.isShowOnMap();
    }

    @Override
    public void setShowOnMap(boolean showOnMap) {
        settings.setShowOnMap(showOnMap);
        setDirty();
    }

    @Override
    public boolean showInWorld() {
        return settings.isShowInWorld();
    }

    @Override
    public void setShowInWorld(boolean showInWorld) {
        settings.setShowInWorld(showInWorld);
        setDirty();
    }

    @Override
    public boolean showLabel() {
        return settings.isShowLabel();
    }

    @Override
    public void setShowLabel(boolean showLabel) {
        settings.setShowLabel(showLabel);
        setDirty();
    }

    @Override
    public boolean showIcon() {
        return settings.isShowIcon();
    }

    @Override
    public void setShowIcon(boolean showIcon) {
        settings.setShowIcon(showIcon);
        setDirty();
    }

    @Override
    public boolean isShowOnLocatorBar() {
        return settings.isShowOnLocatorBar();
    }

    @Override
    public void setShowOnLocatorBar(boolean showOnLocatorBar) {
        settings.setShowOnLocatorBar(showOnLocatorBar);
        setDirty();
    }

    /**
     * Shares allColorsOverridden and setAllColorOverrides with colorOverride and setColorOverride,
     * so both pairs read and write the same three flags.
     */
    @Override
    public boolean overrideColors() {
        return allColorsOverridden();
    }

    @Override
    public void setOverrideColors(boolean overrideColors) {
        setAllColorOverrides(overrideColors);
        setDirty();
    }

    @Override
    public boolean overrideSettings() {
        return settings.isOverrideSettings();
    }

    @Override
    public void setOverrideSettings(boolean overrideSettings) {
        settings.setOverrideSettings(overrideSettings);
        setDirty();
    }

    @Override
    public Integer getBeaconColor() {
        return beaconColor;
    }

    @Override
    public void setBeaconColor(Integer beaconColor) {
        this.beaconColor = beaconColor;
        setDirty();
    }

    @Override
    public Integer getLabelColor() {
        return labelColor;
    }

    @Override
    public void setLabelColor(Integer labelColor) {
        this.labelColor = labelColor;
        setDirty();
    }

    @Override
    public int getIconRotation() {
        // Rotation, color, opacity, identifier and texture size are all read from and written to
        // the WaypointIcon, not to fields of this group.
        return icon.getRotation();
    }

    @Override
    public void setIconRotation(int rotation) {
        icon.setRotation(rotation);
        setDirty();
    }

    @Override
    public Integer getIconColor() {
        return icon.getColor();
    }

    @Override
    public void setIconColor(Integer color) {
        icon.setColor(color);
        setDirty();
    }

    @Override
    public float getIconOpacity() {
        return icon.getOpacity();
    }

    @Override
    public void setIconOpacity(float opacity) {
        icon.setOpacity(opacity);
        setDirty();
    }

    @Override
    public ResourceLocation getIconIdentifier() {
        // Same value as getIconResourceLocation; both pairs set the icon's resource location.
        return icon.getResourceLocation();
    }

    @Override
    public void setIconIdentifier(ResourceLocation identifier) {
        icon.setResourceLocation(identifier);
        setDirty();
    }

    public ResourceLocation getIconResourceLocation() {
        return icon.getResourceLocation();
    }

    public void setIconResourceLocation(ResourceLocation resourceLocation) {
        icon.setResourceLocation(resourceLocation);
        setDirty();
    }

    @Override
    public int getIconTextureWidth() {
        return icon.getTextureWidth();
    }

    @Override
    public void setIconTextureWidth(Integer width) {
        icon.setTextureWidth(width);
        setDirty();
    }

    @Override
    public int getIconTextureHeight() {
        return icon.getTextureHeight();
    }

    @Override
    public void setIconTextureHeight(Integer height) {
        icon.setTextureHeight(height);
        setDirty();
    }

    /**
     * Replaces the single string without calling setDirty.
     */
    public void setCustomData(@Nullable String customData) {
        this.customData = customData;
    }

    @Nullable
    public String getCustomData() {
        return customData;
    }

    /**
     * The map is created on first use; putting an existing key replaces its value, and a null
     * value is stored as is, so getCustomData later returns null just as for an absent key. No
     * dirty flag is set.
     */
    @Override
    public void setCustomData(String key, @Nullable String data) {
        if (customDataMap == null) {
            customDataMap = new HashMap<>();
        }
        customDataMap.put(key, data);
    }

    @Override
    @Nullable
    public String getCustomData(String key) {
        // A group that never received keyed data has a null map, and every lookup then yields
        // null.
        if (customDataMap != null) {
            return customDataMap.get(key);
        }
        return null;
    }

    /**
     * Returns the live map, not a copy, and null if no keyed data was ever set.
     */
    public Map<String, String> getCustomDataMap() {
        return customDataMap;
    }

    @Override
    public boolean addWaypoint(Waypoint waypoint) {
        // The store decides whether the move is allowed; the waypoint must be a
        // ClientWaypointImpl, since it is cast to WaypointImpl and then to ClientWaypointImpl.
        if (WaypointGroupStore.getInstance().canTransferWaypoint(this, waypoint)) {
            ((WaypointImpl) waypoint).setGroupId(getGuid());
            WaypointStore.getInstance().save((ClientWaypointImpl) waypoint, false, WaypointScope.self());
            return true;
        }
        // Returns false when the store does not allow the transfer.
        return false;
    }

    @Override
    public String getModId() {
        return modId;
    }

    /**
     * Any one of the three flags is enough, so a change made straight on the settings or icon
     * object counts as well.
     */
    public boolean isDirty() {
        return dirty || settings.isDirty() || icon.isDirty();
    }

    public void setDirty() {
        setDirty(true);
    }

    /**
     * Writes one value to all three flags; passing false clears the group and both sub-objects
     * together, so isDirty then returns false.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        settings.setDirty(dirty);
        icon.setDirty(dirty);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to a plain WaypointGroupImpl with the same guid.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WaypointGroupImpl group = (WaypointGroupImpl) o;

        // Equality and hashCode both use only guid, so renaming a group held in a hash set or map
        // key keeps its bucket.
        return guid.equals(group.guid);
    }

    @Override
    public int hashCode() {
        // Hashes only the guid, matching equals, so equal groups share a hash code.
        return guid.hashCode();
    }

    @Override
    public String toString() {
        // Yields JSON of the serialized fields, leaving out the transient dirty flag; settings and
        // icon appear as nested objects.
        return GSON.toJson(this);
    }
}
