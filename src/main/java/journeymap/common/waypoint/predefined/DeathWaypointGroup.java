/*
 * Defines a locked group for death waypoints. When it is newly created, it turns on the icon, icon
 * colour, beacon and label overrides and paints all four in the same red. The constructor that
 * takes stored fields passes them through unchanged, so those red defaults apply only to new
 * groups.
 */
package journeymap.common.waypoint.predefined;

import java.util.Map;
import java.util.Optional;

import journeymap.common.waypoint.GroupSettings;
import journeymap.common.waypoint.WaypointIcon;

public class DeathWaypointGroup extends LockedGroup
{
    public DeathWaypointGroup(final String modId, final String groupName, final String guid)
    {
        super(modId, groupName, guid);
        this.settings.setOverrideIconImage(true);
        this.settings.setOverrideIconColor(true);
        this.settings.setOverrideBeaconColor(true);
        this.settings.setOverrideLabelColor(true);
        this.color = 0xFF0000;

        final WaypointIcon deathIcon = new WaypointIcon(WaypointIcon.DEFAULT_ICON_DEATH);
        deathIcon.setColor(0xFF0000);
        setIcon(deathIcon);
        setBeaconColor(0xFF0000);
        setLabelColor(0xFF0000);
    }

    public DeathWaypointGroup(final String name, final String version, final String modId, final String guid, final Optional<String> description, final Optional<Integer> color, final WaypointIcon icon, final GroupSettings settings, final Optional<String> customData, final Optional<Map<String, String>> customDataMap)
    {
        super(name, version, modId, guid, description, color, icon, settings, customData, null, customDataMap);
    }
}
