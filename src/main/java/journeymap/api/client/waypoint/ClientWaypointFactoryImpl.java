package journeymap.api.client.waypoint;

import journeymap.common.Journeymap;
import journeymap.common.waypoint.WaypointGroupImpl;

/**
 * Makes the client's own waypoint groups, as the waypoint manager's "new group" popup starts one.
 */
public class ClientWaypointFactoryImpl {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final ClientWaypointFactoryImpl instance = new ClientWaypointFactoryImpl();

    /**
     * A new group of this mod with the given name and a fresh guid; it is not stored.
     */
    public WaypointGroupImpl createWaypointGroup(String name) {
        // Owned by Journeymap.MOD_ID, not by an API mod. The caller stores it itself.
        return new WaypointGroupImpl(Journeymap.MOD_ID, name);
    }
}
