package journeymap.client.waypoint;

import java.util.ArrayList;
import java.util.List;

import journeymap.common.network.packets.WaypointShareTargetsResponsePacket;

/**
 * The players the server says this player can share waypoints with. Filled by the client packet
 * handler when the targets reply arrives; cleared on every waypoint reset.
 */
public class WaypointShareTargetsCache {
    private static volatile List<WaypointShareTargetsResponsePacket.PlayerEntry> targets = new ArrayList<>();
    private static volatile Runnable onUpdate;

    /** A copy of the last targets received; empty until a reply has arrived. */
    public static List<WaypointShareTargetsResponsePacket.PlayerEntry> get() {
        // A copy, so callers cannot change the cache.
        return new ArrayList<>(targets);
    }

    /**
     * Replaces the targets, then runs and drops the pending update callback, so one request opens
     * at most one popup.
     */
    public static void set(List<WaypointShareTargetsResponsePacket.PlayerEntry> entries) {
        targets = new ArrayList<>(entries);
        Runnable callback = onUpdate;
        // Cleared before running, so a callback that sets a new one keeps it for the next reply.
        onUpdate = null;
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Sets a callback run once, after the next targets reply; it replaces any earlier one.
     */
    public static void setOnUpdate(Runnable callback) {
        onUpdate = callback;
    }

    public static void clear() {
        targets = new ArrayList<>();
        // Dropping the callback means a reply arriving after a reset opens no popup.
        onUpdate = null;
    }
}
