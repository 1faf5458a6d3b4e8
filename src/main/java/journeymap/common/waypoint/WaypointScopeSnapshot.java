package journeymap.common.waypoint;

import java.util.LinkedHashMap;

/**
 * The groups and waypoints of one scope, keyed by guid in the order they were received.
 */
public record WaypointScopeSnapshot(WaypointScope scope,
                                    LinkedHashMap<String, WaypointGroupImpl> groups,
                                    LinkedHashMap<String, WaypointImpl> waypoints) {
}
