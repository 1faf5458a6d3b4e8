package journeymap.client.waypoint;

/**
 * Whether waypoints shared with this player are waiting for an answer, shown as a badge on the
 * manager's pending button. Set by the client packet handler when a share notice arrives.
 */
public class PendingBadgeState {
    /**
     * volatile, so a mark made on one thread is seen by another that reads it.
     */
    private static volatile boolean pending;

    public static void markPending() {
        pending = true;
    }

    public static boolean hasPending() {
        return pending;
    }

    public static void clear() {
        pending = false;
    }
}
