/*
 * Holds one static listener list per waypoint event type, each built from that event's class. The
 * private constructor keeps it from being instantiated elsewhere.
 */
package journeymap.api.v2.common.event;

import journeymap.api.v2.common.event.common.WaypointEvent;
import journeymap.api.v2.common.event.common.WaypointGroupEvent;
import journeymap.api.v2.common.event.common.WaypointGroupTransferEvent;
import journeymap.api.v2.common.event.impl.EventListeners;

/**
 * Subscriptions to the waypoint events fired on either side.
 */
public final class CommonEventRegistry {
    /**
     * Listeners here see waypoint events that can be cancelled only for CREATE and UPDATE.
     */
    public static final EventListeners<WaypointEvent> WAYPOINT_EVENT = new EventListeners<>(WaypointEvent.class);
    public static final EventListeners<WaypointGroupEvent> WAYPOINT_GROUP_EVENT = new EventListeners<>(WaypointGroupEvent.class);
    public static final EventListeners<WaypointGroupTransferEvent> WAYPOINT_GROUP_TRANSFER_EVENT = new EventListeners<>(WaypointGroupTransferEvent.class);

    private CommonEventRegistry() {
    }
}
