package journeymap.common.waypoint;

import journeymap.api.services.EventBus;
import journeymap.api.v2.common.event.common.WaypointEvent;
import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.common.helper.DimensionHelper;

/**
 * Posts the API's waypoint events for changes made in the client's store. Each method returns
 * the posted event, so the caller can see whether a listener cancelled it.
 */
public final class WaypointEventManager {
    private WaypointEventManager() {
    }

    public static WaypointEvent createWaypointEvent(Waypoint waypoint) {
        // The four posting methods differ only in the Context they pass.
        return post(waypoint, WaypointEvent.Context.CREATE);
    }

    public static WaypointEvent updateWaypointEvent(Waypoint waypoint) {
        return post(waypoint, WaypointEvent.Context.UPDATE);
    }

    public static WaypointEvent deleteWaypointEvent(Waypoint waypoint) {
        return post(waypoint, WaypointEvent.Context.DELETED);
    }

    public static WaypointEvent readWaypointEvent(Waypoint waypoint) {
        return post(waypoint, WaypointEvent.Context.READ);
    }

    /** The event's dimension is the waypoint's primary dimension. */
    private static WaypointEvent post(Waypoint waypoint, WaypointEvent.Context context) {
        // The waypoint's primary dimension name is turned into the int world key that the event
        // carries.
        int dimension = DimensionHelper.getWorldKeyForName(waypoint.getPrimaryDimension());
        // Every event posted here has Side set to Client.
        return EventBus.post(new WaypointEvent(waypoint, context, dimension, CommonEvent.Side.Client));
    }
}
