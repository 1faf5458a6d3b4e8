package journeymap.api.v2.server.event;

import java.util.List;
import java.util.UUID;

import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.Waypoint;

/**
 * Fired on the server for each waypoint a player shares, before it is offered to the targets.
 * Cancelling it shares nothing; a listener may also edit the target list.
 */
public class WaypointShareSubmitEvent extends CommonEvent {
    private final UUID senderUuid;
    private final String senderName;
    private final Waypoint waypoint;
    private final List<UUID> targets;

    public WaypointShareSubmitEvent(UUID senderUuid, String senderName, Waypoint waypoint, List<UUID> targets) {
        // Cancellable, so a listener can stop the share altogether instead of only editing
        // targets.
        super(true);
        this.senderUuid = senderUuid;
        this.senderName = senderName;
        this.waypoint = waypoint;
        // Stored as passed, not copied: getTargets returns the caller's own list, which is why
        // listener edits take effect.
        this.targets = targets;
    }

    public UUID getSenderUuid() {
        return senderUuid;
    }

    public String getSenderName() {
        return senderName;
    }

    public Waypoint getWaypoint() {
        return waypoint;
    }

    /**
     * The recipients, as the list the server goes on to use, so changes made here take effect.
     */
    public List<UUID> getTargets() {
        return targets;
    }
}
