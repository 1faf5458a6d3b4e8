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
    private static final Map<WaypointScope, WaypointScopeSnapshot> SNAPSHOTS = new ConcurrentHashMap<>();
    private static volatile Runnable onUpdate;

    /**
     * The cached snapshot of the scope, or an empty one when the server has sent none yet.
     */
    public static WaypointScopeSnapshot get(WaypointScope scope) {
        WaypointScopeSnapshot snapshot = SNAPSHOTS.get(scope);
        return snapshot != null ? snapshot : new WaypointScopeSnapshot(scope, new LinkedHashMap<>(), new LinkedHashMap<>());
    }

    /**
     * Stores the snapshot under its scope, then runs and drops the pending update callback.
     */
    public static void put(WaypointScopeSnapshot snapshot) {
        SNAPSHOTS.put(snapshot.scope(), snapshot);
        Runnable callback = onUpdate;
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

    public static void clear() {
        SNAPSHOTS.clear();
        onUpdate = null;
    }
}
