package journeymap.common.waypoint.predefined;

import java.util.Map;
import java.util.Optional;

import journeymap.common.waypoint.GroupSettings;
import journeymap.common.waypoint.WaypointIcon;

public class DeathWaypointGroup extends LockedGroup
{
    public DeathWaypointGroup(final String modId, final String groupName, final String label)
    {
        super(modId, groupName, label);
        // Every icon and colour override is switched on, paired with the red values set below.
        this.settings.setOverrideIconImage(true);
        this.settings.setOverrideIconColor(true);
        this.settings.setOverrideBeaconColor(true);
        this.settings.setOverrideLabelColor(true);
        // 0xFF0000 is pure red as RGB; the icon, beacon and label below use the same value.
        this.color = 0xFF0000;

        final WaypointIcon deathIcon = new WaypointIcon(WaypointIcon.DEFAULT_ICON_DEATH);
        deathIcon.setColor(0xFF0000);
        setIcon(deathIcon);
        setBeaconColor(0xFF0000);
        setLabelColor(0xFF0000);
    }

    public DeathWaypointGroup(final String label, final String persistedVersion, final String modId, final String name, final Optional<String> description, final Optional<Integer> color, final WaypointIcon icon, final GroupSettings settings, final Optional<String> ownerName, final Optional<Map<String, String>> dataCache)
    {
        // Stored settings, icon and colours are kept as loaded; unlike the other constructor,
        // nothing is forced here.
        super(label, persistedVersion, modId, name, description, color, icon, settings, ownerName, null, dataCache);
    }
}
