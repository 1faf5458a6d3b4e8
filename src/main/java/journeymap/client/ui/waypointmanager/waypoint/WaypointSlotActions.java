/*
 * Callbacks and scope flags through which a waypoint row reports editing, deletion, toggling, map
 * display, teleport, sharing, selection and pending decisions to its screen. The scope defaults
 * are false and onPendingAction does nothing, so only special screens override them.
 */
package journeymap.client.ui.waypointmanager.waypoint;

import java.util.List;

import journeymap.client.waypoint.ClientWaypointImpl;

public interface WaypointSlotActions {
    void edit(ClientWaypointImpl waypoint);

    void delete(ClientWaypointImpl waypoint);

    void toggleEnabled(ClientWaypointImpl waypoint);

    void showOnMap(ClientWaypointImpl waypoint);

    void teleport(ClientWaypointImpl waypoint);

    void share(ClientWaypointImpl waypoint);

    void setSelected(ClientWaypointImpl waypoint, boolean selected);

    boolean isTeleportPermitted(ClientWaypointImpl waypoint);

    boolean isShareEnabled();

    default boolean isPendingScope() {
        return false;
    }

    default boolean isGlobalScope() {
        return false;
    }

    default boolean isReadOnlyScope() {
        return false;
    }

    default void onPendingAction(List<String> guids, boolean accept) {
    }
}
