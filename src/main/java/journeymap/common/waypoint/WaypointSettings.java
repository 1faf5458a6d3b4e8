/*
 * Holds a waypoint's on/off display flags and converts them to and from a map codec, building
 * instances through the nine-argument constructor. The no-argument constructor yields an enabled,
 * persistent waypoint that does not show deviation, marked dirty.
 */
package journeymap.common.waypoint;

import info.journeymap.shaded.com.mojang.serialization.Codec;
import info.journeymap.shaded.com.mojang.serialization.MapCodec;
import info.journeymap.shaded.com.mojang.serialization.codecs.RecordCodecBuilder;

public class WaypointSettings extends Settings {
    /**
     * enable, showDeviation and persistent must be present. The other keys are optional and
     * default to true, except showOnLocatorBar, which defaults to false. The fields are passed to
     * the constructor in the order listed here.
     */
    public static MapCodec<WaypointSettings> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.BOOL.fieldOf("enable").forGetter(Settings::isEnabled),
            Codec.BOOL.fieldOf("showDeviation").forGetter(Settings::showDeviation),
            Codec.BOOL.fieldOf("persistent").forGetter(Settings::isPersistent),
            Codec.BOOL.optionalFieldOf("beaconEnabled", true).forGetter(Settings::isBeaconEnabled),
            Codec.BOOL.optionalFieldOf("showOnMap", true).forGetter(Settings::isShowOnMap),
            Codec.BOOL.optionalFieldOf("showInWorld", true).forGetter(Settings::isShowInWorld),
            Codec.BOOL.optionalFieldOf("showLabel", true).forGetter(Settings::isShowLabel),
            Codec.BOOL.optionalFieldOf("showIcon", true).forGetter(Settings::isShowIcon),
            Codec.BOOL.optionalFieldOf("showOnLocatorBar", false).forGetter(Settings::isShowOnLocatorBar)
    ).apply(instance, WaypointSettings::new));

    public WaypointSettings() {
        super(true, false, true);
        // Marks the settings dirty at creation, so a waypoint that gets default settings counts as
        // changed.
        this.markDirty();
    }

    public WaypointSettings(boolean enable, boolean showDeviation, boolean persistent) {
        super(enable, showDeviation, persistent);
    }

    public WaypointSettings(boolean enable, boolean showDeviation, boolean persistent, boolean beaconEnabled, boolean showOnMap, boolean showInWorld, boolean showLabel, boolean showIcon, boolean showOnLocatorBar) {
        super(enable, showDeviation, persistent, beaconEnabled, showOnMap, showInWorld, showLabel, showIcon, showOnLocatorBar);
    }
}
