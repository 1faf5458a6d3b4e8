package journeymap.client.properties;

import journeymap.common.properties.config.BooleanField;

/**
 * The player's waypoint options.
 */
public class WaypointProperties {
    /** Whether the waypoint manager, and the stores behind it, are in use. */
    public final BooleanField managerEnabled = new BooleanField("managerEnabled", true);
    /** Whether other players seen by the radar are shown as waypoints. */
    public final BooleanField showPlayers = new BooleanField("showPlayers", true);
    /** Whether waypoints are drawn at all, toggled by a key. */
    public final BooleanField renderWaypoints = new BooleanField("renderWaypoints", true);
}
