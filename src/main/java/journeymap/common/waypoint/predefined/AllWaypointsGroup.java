/*
 * Represents a locked group whose members are worked out from the whole WaypointStore instead of
 * being stored, so its id list and enabled state are computed again on each call. Enabling or
 * disabling it hands off to the store's global toggle and does not set a flag on the group.
 */
package journeymap.common.waypoint.predefined;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.common.waypoint.GroupSettings;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointIcon;
import journeymap.common.waypoint.WaypointStore;

/**
 * Locked group that holds every waypoint; toggling it toggles all waypoints.
 */
public class AllWaypointsGroup extends LockedGroup
{
    public AllWaypointsGroup(final String modId, final String groupName, final String guid)
    {
        super(modId, groupName, guid);
        // Set after super() so the group ends up locked, whatever the inherited constructor left
        // in settings.
        this.settings.locked = true;
    }

    public AllWaypointsGroup(final String name,
                             final String version,
                             final String modId,
                             final String guid,
                             final Optional<String> description,
                             final Optional<Integer> color,
                             final WaypointIcon icon,
                             final GroupSettings settings,
                             final Optional<String> customData,
                             final Optional<Map<String, String>> customDataMap)
    {
        super(name, version, modId, guid, description, color, icon, settings, customData, null, customDataMap);
        // Applied after super() so a group rebuilt from stored settings is still locked.
        this.settings.locked = true;
    }

    @Override
    public List<String> getWaypointIds()
    {
        // Reads the store on every call, so the result lists the guid of each waypoint that
        // currently exists.
        return WaypointStore.getInstance().getAll().stream()
            .map(Waypoint::getGuid)
            .collect(Collectors.toList());
    }

    @Override
    public boolean isEnabled()
    {
        WaypointGroupStore groupStore = WaypointGroupStore.getInstance();
        // Counts only waypoints whose own group is enabled and that are not assigned to this
        // group; each waypoint's group id is expected to resolve in the group store.
        List<ClientWaypointImpl> validWaypoints = WaypointStore.getInstance().getAll().stream()
            .filter(wp -> !getGuid().equals(wp.getGroupId()))
            .filter(wp -> groupStore.get(wp.getGroupId()).isEnabled())
            .collect(Collectors.toList());

        // Enabled only when none of those waypoints is disabled. An empty list reports true; three
        // qualifying waypoints with one disabled give false.
        return validWaypoints
            .stream()
            .filter(wp -> !wp.isEnabled())
            .collect(Collectors.toList())
            .isEmpty();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The argument is not used; the resulting state comes from
        // WaypointStore.toggleAllWaypoints.
        WaypointStore.toggleAllWaypoints();
    }
}
