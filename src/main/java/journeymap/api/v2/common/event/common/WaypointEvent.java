package journeymap.api.v2.common.event.common;

import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.Waypoint;

/**
 * Fired when a waypoint is created, read, updated or deleted. Creating and updating can be
 * cancelled, which stops the change; reading and deleting cannot.
 */
public class WaypointEvent extends CommonEvent {
    /**
     * This enum shadows journeymap.api.v2.common.Context inside this class.
     */
    public enum Context {
        CREATE,
        READ,
        UPDATE,
        DELETED
    }

    private final Waypoint waypoint;
    private final Context context;
    private final int dimension;
    /**
     * Tells listeners that share the common list which side fired the event.
     */
    private final Side side;

    public WaypointEvent(Waypoint waypoint, Context context, int dimension, Side side) {
        // Only CREATE and UPDATE pass true, which matches the cancelling rule above.
        super(context == Context.CREATE || context == Context.UPDATE);
        this.waypoint = waypoint;
        this.context = context;
        this.dimension = dimension;
        this.side = side;
    }

    public Waypoint getWaypoint() {
        return waypoint;
    }

    public Context getContext() {
        return context;
    }

    public int getDimension() {
        return dimension;
    }

    public Side getSide() {
        return side;
    }
}
