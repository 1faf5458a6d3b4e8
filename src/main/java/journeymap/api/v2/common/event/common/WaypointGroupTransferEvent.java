package journeymap.api.v2.common.event.common;

import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointGroup;

import org.jetbrains.annotations.Nullable;

/**
 * Fired before a waypoint moves from one group to another; cancelling it keeps the waypoint where
 * it is.
 */
public class WaypointGroupTransferEvent extends CommonEvent {
    @Nullable
    private final WaypointGroup fromGroup;
    private final WaypointGroup toGroup;
    private final Waypoint waypoint;

    /**
     * Only fromGroup may be null; toGroup and waypoint are stored without checks.
     */
    public WaypointGroupTransferEvent(@Nullable WaypointGroup fromGroup, WaypointGroup toGroup, Waypoint waypoint) {
        // Always passes true, so every transfer can be cancelled.
        super(true);
        this.fromGroup = fromGroup;
        this.toGroup = toGroup;
        this.waypoint = waypoint;
    }

    /**
     * Null when the source group is not known to the store.
     */
    @Nullable
    public WaypointGroup getFromGroup() {
        return fromGroup;
    }

    public WaypointGroup getToGroup() {
        return toGroup;
    }

    public Waypoint getWaypoint() {
        return waypoint;
    }
}
