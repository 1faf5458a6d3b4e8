package journeymap.api.v2.common.event.common;

import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.WaypointGroup;

/**
 * Fired when a waypoint group is created, updated or deleted. Creating and updating can be
 * cancelled, which stops the change; deleting cannot.
 */
public class WaypointGroupEvent extends CommonEvent {
    public enum Context {
        CREATE,
        UPDATE,
        DELETED
    }

    private final WaypointGroup group;
    private final Context context;
    private final boolean deleteWaypoints;

    public WaypointGroupEvent(WaypointGroup group, Context context) {
        // deleteWaypoints defaults to false.
        this(group, context, false);
    }

    /**
     * @param deleteWaypoints for a deletion, whether the group's waypoints are deleted with it
     */
    public WaypointGroupEvent(WaypointGroup group, Context context, boolean deleteWaypoints) {
        // Every context except DELETED passes true, so a context added to the enum can be
        // cancelled unless this check changes.
        super(context != Context.DELETED);
        this.group = group;
        this.context = context;
        this.deleteWaypoints = deleteWaypoints;
    }

    public WaypointGroup getGroup() {
        return group;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only meaningful for DELETED; any other context gets false unless true is passed.
     */
    public boolean deleteWaypoints() {
        return deleteWaypoints;
    }
}
