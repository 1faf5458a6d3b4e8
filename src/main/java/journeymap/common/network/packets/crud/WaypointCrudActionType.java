package journeymap.common.network.packets.crud;

/**
 * The CRUD verbs. The ordinal is the wire value, so constants may only be appended.
 */
public enum WaypointCrudActionType {
    SAVE_WAYPOINT,
    SAVE_WAYPOINTS,
    DELETE_WAYPOINT,
    SAVE_GROUP,
    DELETE_GROUP,
    /**
     * New verbs go after this one; inserting or reordering would shift every wire value.
     */
    TRANSFER_WAYPOINT
}
