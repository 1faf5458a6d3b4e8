/*
 * Holds one static listener list per server-side event type, each built from that event's class.
 * The private constructor keeps the class from being instantiated elsewhere. Because the fields
 * are static and final, every caller shares the same four lists for as long as the class stays
 * loaded.
 */
package journeymap.api.v2.common.event;

import journeymap.api.v2.common.event.impl.EventListeners;
import journeymap.api.v2.server.event.GlobalWaypointEvent;
import journeymap.api.v2.server.event.GlobalWaypointGroupEvent;
import journeymap.api.v2.server.event.WaypointPendingActionEvent;
import journeymap.api.v2.server.event.WaypointShareSubmitEvent;

/**
 * Subscriptions to the events fired on the server.
 */
public final class ServerEventRegistry {
    public static final EventListeners<GlobalWaypointEvent> GLOBAL_WAYPOINT_EVENT = new EventListeners<>(GlobalWaypointEvent.class);
    public static final EventListeners<GlobalWaypointGroupEvent> GLOBAL_WAYPOINT_GROUP_EVENT = new EventListeners<>(GlobalWaypointGroupEvent.class);
    public static final EventListeners<WaypointShareSubmitEvent> WAYPOINT_SHARE_SUBMIT_EVENT = new EventListeners<>(WaypointShareSubmitEvent.class);
    public static final EventListeners<WaypointPendingActionEvent> WAYPOINT_PENDING_ACTION_EVENT = new EventListeners<>(WaypointPendingActionEvent.class);

    private ServerEventRegistry() {
    }
}
