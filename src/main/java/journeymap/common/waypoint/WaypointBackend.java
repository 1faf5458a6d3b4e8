package journeymap.common.waypoint;

import java.util.List;
import java.util.UUID;

/**
 * Where the client's waypoint changes go: the local files, or the server over the network
 * (remote). Each call names the scope it acts on.
 */
public interface WaypointBackend {

    /** True when waypoints are kept by the server. */
    boolean isRemote();

    WaypointScope getDefaultScope();

    /** The groups and waypoints of a scope, as far as they are known now. */
    WaypointScopeSnapshot loadScope(WaypointScope scope);

    /** The scopes the player may switch between. */
    List<WaypointScopeDescriptor> getAvailableScopes();

    WaypointImpl saveWaypoint(WaypointScope scope, WaypointImpl waypoint, boolean isNew);

    void saveWaypoints(WaypointScope scope, List<WaypointImpl> waypoints);

    void deleteWaypoint(WaypointScope scope, String waypointGuid);

    WaypointGroupImpl saveGroup(WaypointScope scope, WaypointGroupImpl group, boolean isNew);

    void deleteGroup(WaypointScope scope, String groupGuid, boolean deleteWaypoints);

    void transferWaypoint(WaypointScope scope, String waypointGuid, String targetGroupGuid);

    /**
     * The two share requests take no scope, unlike the other changes.
     */
    void submitShareRequest(String waypointGuid, List<UUID> targetUserIds, boolean allKnownUsers);

    void submitMultiShareRequest(List<String> waypointGuids, int skippedGlobals);
}
