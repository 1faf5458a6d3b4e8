package journeymap.common.waypoint;

import java.util.Set;

/**
 * Repairs waypoints whose group no longer exists.
 */
public final class WaypointFixer {
    private WaypointFixer() {
    }

    /**
     * The group a waypoint belongs to: groupId itself when it is one of the known groups,
     * otherwise (also when null) the fallback.
     */
    public static String resolveOwner(String groupId, Set<String> knownGroupIds, String fallback) {
        // A null groupId never reaches contains, so knownGroupIds may be a set that rejects null
        // lookups.
        return groupId != null && knownGroupIds.contains(groupId) ? groupId : fallback;
    }
}
