package journeymap.common.waypoint;

import journeymap.api.services.EventBus;
import journeymap.api.v2.common.event.common.WaypointGroupEvent;
import journeymap.api.v2.common.waypoint.WaypointGroup;

/**
 * Posts the API's waypoint group events for changes made on the client.
 */
public final class WaypointGroupEventManager {
    private WaypointGroupEventManager() {
    }

    /**
     * Posts the creation of a group; a listener may cancel it. The waypoint manager's listener
     * stores the group.
     */
    public static WaypointGroupEvent createGroupEvent(WaypointGroup group) {
        // Unlike the waypoint events, these events carry no dimension or side.
        return EventBus.post(new WaypointGroupEvent(group, WaypointGroupEvent.Context.CREATE));
    }

    /**
     * Posts a change to a group; a listener may cancel it. The waypoint manager's listener stores
     * the group.
     */
    public static WaypointGroupEvent updateGroupEvent(WaypointGroup group) {
        return EventBus.post(new WaypointGroupEvent(group, WaypointGroupEvent.Context.UPDATE));
    }

    /**
     * A deletion cannot be cancelled; the event only tells listeners whether the group's
     * waypoints go with it.
     */
    public static WaypointGroupEvent deleteGroupEvent(WaypointGroup group, boolean deleteWaypoints) {
        // Only deletions pass deleteWaypoints, while create and update use the two-argument
        // constructor.
        return EventBus.post(new WaypointGroupEvent(group, WaypointGroupEvent.Context.DELETED, deleteWaypoints));
    }
}
