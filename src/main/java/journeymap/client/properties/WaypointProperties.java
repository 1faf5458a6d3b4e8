package journeymap.client.properties;

import journeymap.client.ui.waypointmanager.waypoint.CoordinatesLayout;
import journeymap.common.properties.config.BooleanField;
import journeymap.common.properties.config.ConfigField;
import journeymap.common.properties.config.EnumField;

/**
 * The player's waypoint options.
 */
public class WaypointProperties extends ClientPropertiesBase {
    /** Whether the waypoint manager, and the stores behind it, are in use. */
    public final BooleanField managerEnabled = field(new BooleanField("managerEnabled", true));
    /** Whether other players seen by the radar are shown as waypoints. */
    public final BooleanField showPlayers = field(new BooleanField("showPlayers", true));
    /** Whether waypoints are drawn at all, toggled by a key. */
    public final BooleanField renderWaypoints = field(new BooleanField("renderWaypoints", true));
    /** Whether waypoints are drawn in the world (beacons and labels), toggled by a key. */
    public final BooleanField renderWaypointsWorld = field(new BooleanField("renderWaypointsWorld", true));
    /** Whether waypoints are drawn on the maps, toggled by a key on the fullscreen map. */
    public final BooleanField renderWaypointsMap = field(new BooleanField("renderWaypointsMap", true));
    /** Whether deleting a waypoint asks first. */
    public final BooleanField showDeleteConfirmation = field(new BooleanField("showDeleteConfirmation", true));
    /** Whether a waypoint row offers its actions in one drop-down button rather than a button each. */
    public final BooleanField useActionsButton = field(new BooleanField("useActionsButton", false));
    /** Whether disabled waypoints and groups are shown without a line through their names. */
    public final BooleanField disableStrikeThrough = field(new BooleanField("disableStrikeThrough", false));
    /** Whether the manager opens filtered to the player's dimension. */
    public final BooleanField managerDimensionFocus = field(new BooleanField("managerDimensionFocus", false));
    /** Whether sharing waypoints with other players is turned off. */
    public final BooleanField disableShare = field(new BooleanField("disableShare", false));
    /** How the waypoint editor lays out the coordinate fields. */
    public final EnumField<CoordinatesLayout> coordinatesFormat = field(new EnumField<>("coordinatesFormat", CoordinatesLayout.XZY));

    /**
     * Sets the waypoint category and returns the same field with its own type. This avoids the
     * cast the other property classes need after setCategory.
     */
    private static <F extends ConfigField<?>> F field(F field) {
        // Every field of this class goes through here, so all of them land in the waypoint
        // category.
        field.setCategory(ClientCategory.Waypoint);
        return field;
    }

    @Override
    public String getName() {
        // Distinct from the other property sets' names, such as "core" and "fullmap".
        return "waypoint";
    }
}
