package journeymap.common.nbt.model;

import java.util.LinkedHashMap;
import java.util.Map;

import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointImpl;

/**
 * One player's server-side groups, waypoints and pending shares, each keyed by guid. It is a
 * working copy: PlayerWaypointData builds it and stores it back with saveRecord.
 */
public class ServerWaypointPlayerRecord {
    private final String playerId;
    /**
     * Insertion-ordered, so iteration follows the order entries were added. Putting an existing
     * guid replaces the value in place.
     */
    private final Map<String, WaypointGroupImpl> groups = new LinkedHashMap<>();
    private final Map<String, WaypointImpl> waypoints = new LinkedHashMap<>();
    private final Map<String, PendingWaypointDTO> pendingWaypoints = new LinkedHashMap<>();

    public ServerWaypointPlayerRecord(String playerId) {
        this.playerId = playerId;
    }

    /** The player's UUID in string form. */
    public String getPlayerId() {
        return playerId;
    }

    /** The live map. */
    public Map<String, WaypointGroupImpl> getGroups() {
        return groups;
    }

    /** The live map. */
    public Map<String, WaypointImpl> getWaypoints() {
        return waypoints;
    }

    /** The live map. */
    public Map<String, PendingWaypointDTO> getPendingWaypoints() {
        return pendingWaypoints;
    }

    /**
     * Keyed by the group's own guid, so a group with the same guid replaces the earlier one.
     */
    public void putGroup(WaypointGroupImpl group) {
        groups.put(group.getGuid(), group);
    }

    public void removeGroup(String guid) {
        groups.remove(guid);
    }

    public void putWaypoint(WaypointImpl waypoint) {
        waypoints.put(waypoint.getGuid(), waypoint);
    }

    public void removeWaypoint(String guid) {
        waypoints.remove(guid);
    }

    /**
     * Keyed by the guid given here, not by anything read from the DTO.
     */
    public void putPendingWaypoint(String guid, PendingWaypointDTO pending) {
        pendingWaypoints.put(guid, pending);
    }

    public void removePendingWaypoint(String guid) {
        pendingWaypoints.remove(guid);
    }
}
