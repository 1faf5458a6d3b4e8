package journeymap.client.ui.waypointmanager.waypoint;

import journeymap.client.JourneymapClient;
import journeymap.client.waypoint.ClientWaypointImpl;

/**
 * Row for a server-global waypoint layered over the player's own waypoints. Anyone may hide or
 * show it, but only a server admin may edit it.
 */
public class GlobalOverlayWaypointSlot extends WaypointSlot {

    public GlobalOverlayWaypointSlot(ClientWaypointImpl waypoint, WaypointSlotActions actions) {
        super(waypoint, actions);
    }

    @Override
    protected boolean canEdit() {
        // Both conditions must hold. The admin right is asked on each call, so a change in it
        // applies without rebuilding the row.
        return super.canEdit() && JourneymapClient.getInstance().getStateHandler().canServerAdmin();
    }
}
