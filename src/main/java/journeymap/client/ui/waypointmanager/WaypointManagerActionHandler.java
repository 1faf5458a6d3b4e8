/*
 * Turns waypoint GUIDs into store entries and passes enable, delete, transfer, save and import
 * requests on to a WaypointBackend. Each backend call is tagged with the handler's scope as it
 * stands at call time. That scope starts as the backend default and changes only through setScope,
 * so callers must set it before acting on another scope. Import works in two passes. The first
 * gives every waypoint whose group id is not a known group GUID a real group GUID. The second
 * writes the batch either one waypoint at a time with the scope, or through a single bulk add,
 * depending on whether the backend is remote.
 */
package journeymap.client.ui.waypointmanager;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.common.waypoint.WaypointBackend;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointStore;

/**
 * Handles waypoint actions like toggle, delete, transfer, import.
 */
public class WaypointManagerActionHandler
{

    private final WaypointBackend backend;
    /**
     * Mutable and read by every backend call, so a change to it affects all later deletes, saves,
     * transfers and group creations.
     */
    private WaypointScope scope;

    public WaypointManagerActionHandler(WaypointBackend backend)
    {
        this.backend = backend;
        this.scope = backend.getDefaultScope();
    }

    public void setScope(WaypointScope scope)
    {
        this.scope = scope;
    }

    public WaypointScope getScope()
    {
        return scope;
    }

    /**
     * Toggle enabled state for a set of waypoints.
     */
    public void toggleWaypoints(Collection<String> waypointGuids)
    {
        // GUIDs missing from the store are dropped here, so the toggle touches only waypoints that
        // currently exist.
        List<ClientWaypointImpl> waypoints = guidsToWaypoints(waypointGuids);
        WaypointStore.getInstance().toggleWaypoints(waypoints);
    }

    /**
     * Set enabled/disabled state for waypoints.
     */
    public void toggleVisibleWaypoints(Collection<String> waypointGuids, boolean enabled)
    {
        List<ClientWaypointImpl> waypoints = guidsToWaypoints(waypointGuids);
        WaypointStore.getInstance().toggleWaypoints(waypoints, enabled);
    }

    /**
     * Delete waypoints by GUID.
     */
    public void deleteWaypoints(Collection<String> waypointGuids)
    {
        // Deletes one GUID at a time against the current scope, without checking that each GUID
        // exists.
        waypointGuids.forEach(guid -> backend.deleteWaypoint(scope, guid));
    }

    /**
     * Persist individual waypoint enabled state change.
     */
    public void updateWaypointEnabled(ClientWaypointImpl waypoint)
    {
        backend.saveWaypoint(scope, waypoint, false);
    }

    /**
     * Delete a single waypoint.
     */
    public void deleteWaypoint(ClientWaypointImpl waypoint)
    {
        backend.deleteWaypoint(scope, waypoint.getGuid());
    }

    /**
     * Transfer a waypoint to a different group.
     */
    public void transferWaypoint(String waypointGuid, String targetGroupGuid)
    {
        backend.transferWaypoint(scope, waypointGuid, targetGroupGuid);
    }

    /**
     * Import a list of waypoints.
     * Resolves group-by-name for waypoints whose groupGuid doesn't match any known group.
     */
    public void importWaypoints(List<ClientWaypointImpl> imported, String modId)
    {
        imported.forEach(wp -> {
            String groupId = wp.getGroupId();
            // A null lookup means the stored id is not a group GUID, so it is treated as a group
            // name instead.
            if (WaypointGroupStore.getInstance().getNullable(groupId) == null)
            {
                // groupId not matching any known group GUID — try resolving by name
                Optional<WaypointGroup> existing = WaypointGroupStore.getInstance()
                        .getForMod(modId)
                        .stream()
                        .filter(g -> WaypointGroupStore.displayName(g).equalsIgnoreCase(groupId))
                        .findFirst();
                if (existing.isPresent())
                {
                    wp.setGroupId(existing.get().getGuid());
                }
                else
                {
                    // With no match, the unresolved id becomes the name of a new group owned by
                    // modId. The group is saved in the current scope before the waypoint takes its
                    // GUID.
                    WaypointGroupImpl newGroup = new WaypointGroupImpl(modId, groupId);
                    this.backend.saveGroup(this.scope, newGroup, true);
                    wp.setGroupId(newGroup.getGuid());
                }
            }
        });

        // Remote backends get one save per waypoint, carrying the scope. Local backends get a
        // single bulk add that passes no scope.
        if (this.backend.isRemote())
        {
            imported.forEach(wp -> WaypointStore.getInstance().save(wp, true, this.scope));
        }
        else
        {
            WaypointStore.getInstance().bulkAdd(imported);
        }
    }

    // --- Private helpers ---

    private List<ClientWaypointImpl> guidsToWaypoints(Collection<String> guids)
    {
        // Keeps the input's iteration order and silently drops GUIDs that the store does not know,
        // so the result can be empty.
        return guids.stream()
                .map(g -> WaypointStore.getInstance().get(g))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }
}
