package journeymap.client.waypoint;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointScopeSnapshot;

/**
 * The last contents the server sent for each waypoint scope. Filled by the client packet handler
 * when a scope reply arrives; cleared on every waypoint reset.
 */
public class WaypointScopeSnapshotCache {
    /**
     * Concurrent maps, because the packet handler writes while screens read.
     */
    private static final Map<WaypointScope, WaypointScopeSnapshot> SNAPSHOTS = new ConcurrentHashMap<>();
    private static volatile Runnable onUpdate;
    private static final Map<WaypointScope, Runnable> ON_SCOPE_UPDATE = new ConcurrentHashMap<>();

    /**
     * The cached snapshot of the scope, or an empty one when the server has sent none yet.
     */
    public static WaypointScopeSnapshot get(WaypointScope scope) {
        WaypointScopeSnapshot snapshot = SNAPSHOTS.get(scope);
        // The empty snapshot is not stored, so a real reply still counts as the first one.
        return snapshot != null ? snapshot : new WaypointScopeSnapshot(scope, new LinkedHashMap<>(), new LinkedHashMap<>());
    }

    /**
     * Stores the snapshot under its scope, then runs and drops the pending callback of that scope
     * and the pending update callback.
     */
    public static void put(WaypointScopeSnapshot snapshot) {
        SNAPSHOTS.put(snapshot.scope(), snapshot);
        // Removed before it runs, so the callback fires once. One it registers again for this
        // scope waits for the next snapshot.
        Runnable scopeCallback = ON_SCOPE_UPDATE.remove(snapshot.scope());
        if (scopeCallback != null) {
            scopeCallback.run();
        }
        Runnable callback = onUpdate;
        // Cleared before running for the same reason: a callback that sets a new one keeps it.
        onUpdate = null;
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Sets a callback run once, after the next snapshot arrives; null clears it.
     */
    public static void setOnUpdate(Runnable callback) {
        onUpdate = callback;
    }

    /**
     * Sets a callback run once, after the next snapshot of that scope arrives; null clears it.
     */
    public static void setOnScopeUpdate(WaypointScope scope, Runnable callback) {
        if (callback == null) {
            ON_SCOPE_UPDATE.remove(scope);
        } else {
            ON_SCOPE_UPDATE.put(scope, callback);
        }
    }

    /**
     * Drops the pending callbacks too, so a reply after a reset runs nothing.
     */
    public static void clear() {
        SNAPSHOTS.clear();
        ON_SCOPE_UPDATE.clear();
        onUpdate = null;
    }
}
