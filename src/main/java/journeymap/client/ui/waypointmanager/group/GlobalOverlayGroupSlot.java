package journeymap.client.ui.waypointmanager.group;

import journeymap.client.JourneymapClient;
import journeymap.common.waypoint.WaypointGroupImpl;

/**
 * Row for a server-global group layered over the player's own groups. Anyone may hide or show it,
 * but only a server admin may edit or delete it.
 */
public class GlobalOverlayGroupSlot extends GroupSlot {

    public GlobalOverlayGroupSlot(WaypointGroupImpl group, int width, int height, GroupSlotActions actions) {
        super(group, width, height, actions);
    }

    @Override
    protected boolean canEdit() {
        // Both conditions must hold. The admin right is asked on each call, so a change in it
        // applies without rebuilding the row.
        return super.canEdit() && JourneymapClient.getInstance().getStateHandler().canServerAdmin();
    }
}
