/*
 * Mojang serialization codecs for waypoint groups and their settings. GROUP_SETTINGS_CODEC maps
 * the flag-heavy settings object and is nested under the group's "settings" key in
 * V1_WAYPOINT_GROUP_CODEC. On decode the group codec picks a concrete class by guid, so the
 * reserved groups keep their special types after a save and load.
 */
package journeymap.common.codecs;

import info.journeymap.shaded.com.mojang.serialization.Codec;
import info.journeymap.shaded.com.mojang.serialization.MapCodec;
import info.journeymap.shaded.com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import journeymap.common.waypoint.GroupSettings;
import journeymap.common.waypoint.Settings;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointIcon;
import journeymap.common.waypoint.predefined.AllWaypointsGroup;
import journeymap.common.waypoint.predefined.DeathWaypointGroup;
import journeymap.common.waypoint.predefined.LockedGroup;

public class WaypointGroupCodecs {
    /**
     * Uses sixteen fields; enable, showDeviation, locked and display are required, so decoding
     * settings without any of them fails, while the rest fall back to their listed defaults. Field
     * order must match the GroupSettings constructor.
     */
    static MapCodec<GroupSettings> GROUP_SETTINGS_CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                            Codec.BOOL.fieldOf("enable").forGetter(Settings::isEnabled),
                            Codec.BOOL.fieldOf("showDeviation").forGetter(Settings::showDeviation),
                            Codec.BOOL.fieldOf("locked").forGetter(GroupSettings::isLocked),
                            Codec.BOOL.optionalFieldOf("beaconEnabled", true).forGetter(Settings::isBeaconEnabled),
                            Codec.BOOL.optionalFieldOf("showOnMap", true).forGetter(Settings::isShowOnMap),
                            Codec.BOOL.optionalFieldOf("showInWorld", true).forGetter(Settings::isShowInWorld),
                            Codec.BOOL.optionalFieldOf("showLabel", true).forGetter(Settings::isShowLabel),
                            Codec.BOOL.optionalFieldOf("showIcon", true).forGetter(Settings::isShowIcon),
                            Codec.BOOL.optionalFieldOf("showOnLocatorBar", false).forGetter(Settings::isShowOnLocatorBar),
                            Codec.BOOL.optionalFieldOf("overrideIconImage", false).forGetter(GroupSettings::isOverrideIconImage),
                            Codec.BOOL.optionalFieldOf("overrideIconColor", false).forGetter(GroupSettings::isOverrideIconColor),
                            Codec.BOOL.optionalFieldOf("overrideBeaconColor", false).forGetter(GroupSettings::isOverrideBeaconColor),
                            Codec.BOOL.optionalFieldOf("overrideLabelColor", false).forGetter(GroupSettings::isOverrideLabelColor),
                            Codec.BOOL.optionalFieldOf("overrideSettings", false).forGetter(GroupSettings::isOverrideSettings),
                            MiscCodecs.mutableMapCodec(Codec.STRING, Codec.STRING).fieldOf("display").forGetter(GroupSettings::getDisplaySettings),
                            Codec.BOOL.optionalFieldOf("persistent", true).forGetter(Settings::isPersistent))
                    .apply(instance, GroupSettings::new));

    /**
     * Version defaults to "1" when absent; description, colors, customData, tag and customDataMap
     * are optional and encoded from nullable getters via Optional.ofNullable.
     */
    public static Codec<WaypointGroupImpl> V1_WAYPOINT_GROUP_CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    Codec.STRING.fieldOf("name").forGetter(WaypointGroupImpl::getName),
                    Codec.STRING.optionalFieldOf("version", "1").forGetter(WaypointGroupImpl::getVersion),
                    Codec.STRING.fieldOf("modId").forGetter(WaypointGroupImpl::getModId),
                    Codec.STRING.fieldOf("guid").forGetter(WaypointGroupImpl::getGuid),
                    Codec.STRING.optionalFieldOf("description").forGetter(group -> Optional.ofNullable(group.getDescription())),
                    Codec.INT.optionalFieldOf("color").forGetter(group -> Optional.ofNullable(group.getColor())),
                    Codec.INT.optionalFieldOf("beaconColor").forGetter(group -> Optional.ofNullable(group.getBeaconColor())),
                    Codec.INT.optionalFieldOf("labelColor").forGetter(group -> Optional.ofNullable(group.getLabelColor())),
                    WaypointIcon.CODEC.fieldOf("icon").forGetter(WaypointGroupImpl::getIcon),
                    GROUP_SETTINGS_CODEC.fieldOf("settings").forGetter(WaypointGroupImpl::getSettings),
                    Codec.STRING.optionalFieldOf("customData").forGetter(group -> Optional.ofNullable(group.getCustomData())),
                    Codec.STRING.optionalFieldOf("tag").forGetter(group -> Optional.ofNullable(group.getTag())),
                    MiscCodecs.mutableMapCodec(Codec.STRING, Codec.STRING).optionalFieldOf("customDataMap").forGetter(group -> Optional.ofNullable(group.getCustomDataMap())))
            .apply(instance, ((name, version, modId, guid, description, color, beaconColor, labelColor, icon, settings, customData, tag, customDataMap) -> {
                WaypointGroupImpl group;

                // The guid decides the runtime type: "journeymap_all", "journeymap_death" and
                // "journeymap_temp" map to predefined classes, any other guid to a plain
                // WaypointGroupImpl.
                switch(guid) {
                    // The all and death groups are built without a tag argument, so a decoded
                    // "tag" value is dropped for them.
                    case "journeymap_all" ->
                        group = new AllWaypointsGroup(name, version, modId, guid, description, color, icon, settings, customData, customDataMap);
                    case "journeymap_death" ->
                        group = new DeathWaypointGroup(name, version, modId, guid, description, color, icon, settings, customData, customDataMap);
                    // The temp group always gets the tag "Temp" regardless of the stored tag.
                    case "journeymap_temp" ->
                        group =  new LockedGroup(name, version, modId, guid, description, color, icon, settings, customData, "Temp", customDataMap);
                    // Only ordinary groups keep the decoded tag, with null when it was absent.
                    default ->
                        group = new WaypointGroupImpl(name, version, modId, guid, description, color, icon, settings, customData, tag.orElse(null), customDataMap);
                }

                // Beacon and label colors are set after construction for every branch, since none
                // of the constructors take them; absent fields become null.
                group.setBeaconColor(beaconColor.orElse(null));
                group.setLabelColor(labelColor.orElse(null));

                return group;
            })));
}
