package journeymap.api.common;

import journeymap.client.JourneymapClient;

import org.jetbrains.annotations.ApiStatus;

/**
 * Decides whether the client API refuses a write to the player's own (SELF scope) waypoints and
 * groups.
 */
@ApiStatus.Internal
public final class ClientApiGuard {
    /**
     * Static methods only; never instantiated.
     */
    private ClientApiGuard() {
    }

    /**
     * True while the server limits this player to global waypoints: the server rejects every SELF
     * scope write then, so the API drops it instead of sending it.
     */
    public static boolean shouldSuppress() {
        // Read on each call, so a change from the server applies to the next write.
        return JourneymapClient.getInstance().getStateHandler().isGlobalWaypointsOnly();
    }
}
