/*
 * Settings keeps nine boolean display flags for waypoints and groups, along with a flag for
 * unsaved edits. A caller edits through the setters, checks isDirty to see whether anything
 * changed, and calls setDirty(false) once the change is stored. GroupSettings extends this and
 * calls markDirty from its own setters in the same way.
 */
package journeymap.common.waypoint;

/**
 * The display flags a waypoint and a group share, with dirty tracking: every setter marks the
 * settings dirty, the constructors leave them clean.
 */
public abstract class Settings {
    protected boolean enable;
    protected boolean showDeviation;
    protected boolean persistent;
    protected boolean beaconEnabled;
    protected boolean showOnMap;
    protected boolean showInWorld;
    protected boolean showLabel;
    protected boolean showIcon;
    protected boolean showOnLocatorBar;

    /**
     * Marked transient, so Java serialization leaves it out; it starts false because no
     * constructor sets it, and it only tracks edits held in memory.
     */
    protected transient boolean dirty;

    /**
     * The display flags take their defaults: all shown except the locator bar.
     */
    protected Settings(boolean enable, boolean showDeviation, boolean persistent) {
        this(enable, showDeviation, persistent, true, true, true, true, true, false);
    }

    /**
     * The arguments run in field order, and GroupSettings passes its codec values straight
     * through. Because every parameter is a boolean, reordering them here would swap flags in
     * callers without any compile error.
     */
    protected Settings(boolean enable, boolean showDeviation, boolean persistent, boolean beaconEnabled, boolean showOnMap,
                       boolean showInWorld, boolean showLabel, boolean showIcon, boolean showOnLocatorBar) {
        this.enable = enable;
        this.showDeviation = showDeviation;
        this.persistent = persistent;
        this.beaconEnabled = beaconEnabled;
        this.showOnMap = showOnMap;
        this.showInWorld = showInWorld;
        this.showLabel = showLabel;
        this.showIcon = showIcon;
        this.showOnLocatorBar = showOnLocatorBar;
    }

    public boolean isEnabled() {
        return enable;
    }

    public void setEnabled(boolean enable) {
        this.enable = enable;
        markDirty();
    }

    public boolean showDeviation() {
        return showDeviation;
    }

    public void setShowDeviation(boolean showDeviation) {
        this.showDeviation = showDeviation;
        markDirty();
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
        markDirty();
    }

    public boolean isBeaconEnabled() {
        return beaconEnabled;
    }

    public void setBeaconEnabled(boolean beaconEnabled) {
        this.beaconEnabled = beaconEnabled;
        markDirty();
    }

    public boolean isShowOnMap() {
        return showOnMap;
    }

    public void setShowOnMap(boolean showOnMap) {
        this.showOnMap = showOnMap;
        markDirty();
    }

    public boolean isShowInWorld() {
        return showInWorld;
    }

    public void setShowInWorld(boolean showInWorld) {
        this.showInWorld = showInWorld;
        markDirty();
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
        markDirty();
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        markDirty();
    }

    public boolean isShowOnLocatorBar() {
        return showOnLocatorBar;
    }

    public void setShowOnLocatorBar(boolean showOnLocatorBar) {
        this.showOnLocatorBar = showOnLocatorBar;
        markDirty();
    }

    /**
     * It is public, so code outside this class can flag a change too; GroupSettings calls it after
     * each of its own setters and after setDisplaySetting.
     */
    public void markDirty() {
        this.dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Unlike markDirty, this can clear the flag: after setDirty(false), isDirty returns false
     * until the next setter runs.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
