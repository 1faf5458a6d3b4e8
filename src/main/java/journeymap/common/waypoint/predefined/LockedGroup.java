package journeymap.common.waypoint.predefined;

import java.util.Map;
import java.util.Optional;

import journeymap.common.waypoint.GroupSettings;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointIcon;

/**
 * A built-in group whose settings are locked, so the player cannot edit or delete it.
 */
public class LockedGroup extends WaypointGroupImpl
{
    public LockedGroup(final String modId, final String groupName, final String guid)
    {
        super(modId, groupName, guid);
        // Sets the flag on the settings the parent constructor made. The decoding constructor does
        // not set it, so a decoded group is locked only if its stored settings say so.
        this.settings.locked = true;
    }

    /**
     * Used when decoding; the stored settings are kept as they are.
     */
    public LockedGroup(final String name,
                       final String version,
                       final String modId,
                       final String guid,
                       final Optional<String> description,
                       final Optional<Integer> color,
                       final WaypointIcon icon,
                       final GroupSettings settings,
                       final Optional<String> customData,
                       final String tag,
                       final Optional<Map<String, String>> customDataMap)
    {
        super(name, version, modId, guid, description, color, icon, settings, customData, tag, customDataMap);
    }
}
