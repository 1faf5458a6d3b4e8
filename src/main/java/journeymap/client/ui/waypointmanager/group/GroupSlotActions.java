package journeymap.client.ui.waypointmanager.group;

import journeymap.api.v2.common.waypoint.WaypointGroup;

/**
 * Callbacks a group row uses to act on its group.
 */
public interface GroupSlotActions {
    void edit(WaypointGroup group);

    /**
     * @param cascade true to delete the group's waypoints with it
     */
    void delete(WaypointGroup group, boolean cascade);

    void toggleEnabled(WaypointGroup group);

    void select(WaypointGroup group);

    /**
     * With this default false, rows act normally unless an implementation marks its scope
     * read-only.
     */
    default boolean isReadOnlyScope() {
        return false;
    }
}
