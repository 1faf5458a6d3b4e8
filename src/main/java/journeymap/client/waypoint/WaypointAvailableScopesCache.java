package journeymap.client.waypoint;

import java.util.ArrayList;
import java.util.List;

import journeymap.common.waypoint.WaypointScopeDescriptor;

/**
 * The waypoint scopes the server offers this player, as last sent by the server. Filled by the
 * client packet handler; cleared on every waypoint reset.
 */
public class WaypointAvailableScopesCache {
    private static volatile List<WaypointScopeDescriptor> scopes = new ArrayList<>();
    private static volatile Runnable onUpdate;

    /** A copy of the offered scopes; empty until the server has sent them. */
    public static List<WaypointScopeDescriptor> get() {
        // A copy, so callers cannot change the cache.
        return new ArrayList<>(scopes);
    }

    /**
     * Replaces the offered scopes and runs the update callback, if one is set.
     */
    public static void set(List<WaypointScopeDescriptor> descriptors) {
        // Copied, so later changes to the caller's list do not show here.
        scopes = new ArrayList<>(descriptors);
        // The callback is read once into a local, so a null set between the check and the run
        // cannot break it.
        Runnable callback = onUpdate;
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Sets the callback run after each update, until it is replaced or cleared with null.
     */
    public static void setOnUpdate(Runnable callback) {
        onUpdate = callback;
    }

    /**
     * The update callback is kept; only the scopes are emptied.
     */
    public static void clear() {
        scopes = new ArrayList<>();
    }
}
