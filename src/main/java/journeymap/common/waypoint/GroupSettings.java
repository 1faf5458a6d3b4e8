package journeymap.common.waypoint;

import java.util.HashMap;
import java.util.Map;

/**
 * A group's settings: the shared display flags, the lock, which of the group's own icon, colours
 * and flags override its waypoints', and a free map of display settings (the manager keeps its
 * sort order and the like in the ALL group's map).
 */
public class GroupSettings extends Settings {
    /**
     * Public because the predefined groups force it after construction.
     */
    public boolean locked;
    protected boolean overrideIconImage;
    protected boolean overrideIconColor;
    protected boolean overrideBeaconColor;
    protected boolean overrideLabelColor;
    protected boolean overrideSettings;
    /**
     * Edits made through getDisplaySettings do not mark the settings dirty, whereas
     * setDisplaySetting does.
     */
    protected Map<String, String> display;

    /**
     * Enabled, persistent, unlocked, nothing overridden, no display settings.
     */
    public GroupSettings() {
        // The group is enabled and persistent with deviation hidden, and the display flags take
        // the defaults from Settings.
        super(true, false, true);
        this.display = new HashMap<>();
    }

    /**
     * In the order of the group settings codec. The display map is kept as given.
     */
    public GroupSettings(boolean enable, boolean showDeviation, boolean locked, boolean beaconEnabled, boolean showOnMap,
                         boolean showInWorld, boolean showLabel, boolean showIcon, boolean showOnLocatorBar,
                         boolean overrideIconImage, boolean overrideIconColor, boolean overrideBeaconColor,
                         boolean overrideLabelColor, boolean overrideSettings, Map<String, String> display,
                         boolean persistent) {
        // persistent comes last in this constructor but third in Settings, so the two argument
        // orders differ.
        super(enable, showDeviation, persistent, beaconEnabled, showOnMap, showInWorld, showLabel, showIcon, showOnLocatorBar);
        this.locked = locked;
        this.overrideIconImage = overrideIconImage;
        this.overrideIconColor = overrideIconColor;
        this.overrideBeaconColor = overrideBeaconColor;
        this.overrideLabelColor = overrideLabelColor;
        this.overrideSettings = overrideSettings;
        // A null map here makes the display getters and setter throw.
        this.display = display;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Unlike writing locked directly, this marks the settings dirty.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        markDirty();
    }

    public boolean isOverrideIconImage() {
        return overrideIconImage;
    }

    public void setOverrideIconImage(boolean overrideIconImage) {
        this.overrideIconImage = overrideIconImage;
        markDirty();
    }

    public boolean isOverrideIconColor() {
        return overrideIconColor;
    }

    public void setOverrideIconColor(boolean overrideIconColor) {
        this.overrideIconColor = overrideIconColor;
        markDirty();
    }

    public boolean isOverrideBeaconColor() {
        return overrideBeaconColor;
    }

    public void setOverrideBeaconColor(boolean overrideBeaconColor) {
        this.overrideBeaconColor = overrideBeaconColor;
        markDirty();
    }

    public boolean isOverrideLabelColor() {
        return overrideLabelColor;
    }

    public void setOverrideLabelColor(boolean overrideLabelColor) {
        this.overrideLabelColor = overrideLabelColor;
        markDirty();
    }

    public boolean isOverrideSettings() {
        return overrideSettings;
    }

    public void setOverrideSettings(boolean overrideSettings) {
        this.overrideSettings = overrideSettings;
        markDirty();
    }

    /**
     * The live map.
     */
    public Map<String, String> getDisplaySettings() {
        return display;
    }

    public String getDisplaySetting(String key, String defaultValue) {
        // A key stored with a null value yields null, not the default.
        return display.getOrDefault(key, defaultValue);
    }

    /**
     * Stores the value and returns the one it replaced, or null.
     */
    public String setDisplaySetting(String key, String value) {
        // This marks the settings dirty even when the value is unchanged.
        String previous = display.put(key, value);
        markDirty();
        return previous;
    }
}
