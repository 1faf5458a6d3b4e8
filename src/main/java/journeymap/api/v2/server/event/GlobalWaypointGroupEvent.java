package journeymap.api.v2.server.event;

import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.WaypointGroup;

/**
 * Fired on the server when a global waypoint group is created, updated or deleted. Creating and
 * updating can be cancelled; deleting cannot.
 */
public class GlobalWaypointGroupEvent extends CommonEvent {
    public enum Context {
        CREATE,
        UPDATE,
        DELETED
    }

    private final WaypointGroup group;
    private final Context context;

    public GlobalWaypointGroupEvent(WaypointGroup group, Context context) {
        // Only DELETED is not cancellable, so cancel() on it is ignored and isCancelled stays
        // false.
        super(context != Context.DELETED);
        this.group = group;
        this.context = context;
    }

    public WaypointGroup getGroup() {
        return group;
    }

    public Context getContext() {
        return context;
    }
}
