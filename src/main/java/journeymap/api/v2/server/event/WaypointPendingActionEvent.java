package journeymap.api.v2.server.event;

import java.util.UUID;

import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.Waypoint;

/**
 * Fired on the server when a player accepts or declines a waypoint shared with them. Cancelling it
 * leaves the waypoint pending.
 */
public class WaypointPendingActionEvent extends CommonEvent {
    public enum Action {
        ACCEPT,
        DECLINE
    }

    private final UUID playerUuid;
    private final Waypoint waypoint;
    private final Action action;

    public WaypointPendingActionEvent(UUID playerUuid, Waypoint waypoint, Action action) {
        // Cancellable for both accept and decline; cancelling either one leaves the waypoint
        // pending.
        super(true);
        this.playerUuid = playerUuid;
        this.waypoint = waypoint;
        this.action = action;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public Waypoint getWaypoint() {
        return waypoint;
    }

    public Action getAction() {
        return action;
    }
}
