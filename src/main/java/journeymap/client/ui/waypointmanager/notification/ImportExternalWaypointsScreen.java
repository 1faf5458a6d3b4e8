/*
 * Wraps each Xaero waypoint held by the WaypointStore's external waypoints in a notification slot
 * labelled "Xaero", for listing on a notification screen.
 */
package journeymap.client.ui.waypointmanager.notification;

import java.util.ArrayList;
import java.util.List;

import journeymap.common.waypoint.WaypointStore;

import net.minecraft.util.IChatComponent;

public class ImportExternalWaypointsScreen extends NotificationScreen {

    public ImportExternalWaypointsScreen(IChatComponent title) {
        super(title);
    }

    @Override
    protected List<WaypointNotificationSlot> buildSlots() {
        ArrayList<WaypointNotificationSlot> list = new ArrayList<>();
        // Builds the list in the order getXaeroWaypoints yields them.
        WaypointStore.getInstance().getExternalWaypoints().getXaeroWaypoints().forEach(wp -> list.add(new WaypointNotificationSlot(wp, "Xaero")));
        return list;
    }

}
