package journeymap.api.v2.server.event;

import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.Waypoint;

/**
 * Fired on the server when a global waypoint, shared by every player, is created, updated or
 * deleted. Creating and updating can be cancelled; deleting cannot.
 */
public class GlobalWaypointEvent extends CommonEvent {
    public enum Context {
        CREATE,
        UPDATE,
        DELETED
    }

    private final Waypoint waypoint;
    private final Context context;

    public GlobalWaypointEvent(Waypoint waypoint, Context context) {
        // Only DELETED is not cancellable, so cancel() on it is ignored and isCancelled stays
        // false.
        super(context != Context.DELETED);
        this.waypoint = waypoint;
        this.context = context;
    }

    public Waypoint getWaypoint() {
        return waypoint;
    }

    public Context getContext() {
        return context;
    }
}
