/*
 * Backs waypoint operations with the client's local stores: loads, saves and deletes waypoints and
 * groups through the WaypointStore and WaypointGroupStore singletons, passing the scope along.
 * isRemote returns false and only the self scope is offered. The bulk save and both share methods
 * throw UnsupportedOperationException, so callers must check isRemote before calling them. Saving
 * or deleting a waypoint first goes through logLocalIfMultiplayer.
 */
package journeymap.client.waypoint;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import journeymap.client.InternalStateHandler;
import journeymap.client.JourneymapClient;
import journeymap.common.Journeymap;
import journeymap.common.waypoint.WaypointBackend;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointScopeDescriptor;
import journeymap.common.waypoint.WaypointScopeSnapshot;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;

public class ClientWaypointBackend implements WaypointBackend {

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public WaypointScope getDefaultScope() {
        return WaypointScope.self();
    }

    @Override
    public WaypointScopeSnapshot loadScope(WaypointScope scope) {
        // Builds a guid-keyed map of groups, skipping any store entry that is not a
        // WaypointGroupImpl. On repeated guids the merge function keeps the first entry, and
        // LinkedHashMap keeps the store's order. The scope argument does not filter anything and
        // is only recorded in the snapshot.
        LinkedHashMap<String, WaypointGroupImpl> groups = WaypointGroupStore.getInstance().getAll().stream()
                .filter(g -> g instanceof WaypointGroupImpl)
                .collect(Collectors.toMap(g -> g.getGuid(), g -> (WaypointGroupImpl) g, (a, b) -> a, LinkedHashMap::new));
        // Same guid-keyed, first-wins map for waypoints, but without a type filter.
        LinkedHashMap<String, WaypointImpl> waypoints = WaypointStore.getInstance().getAll().stream()
                .collect(Collectors.toMap(w -> w.getGuid(), w -> w, (a, b) -> a, LinkedHashMap::new));
        return new WaypointScopeSnapshot(scope, groups, waypoints);
    }

    @Override
    public List<WaypointScopeDescriptor> getAvailableScopes() {
        // Exactly one choice: the self scope, labelled "My Waypoints".
        return Collections.singletonList(
                new WaypointScopeDescriptor(WaypointScope.self(), "My Waypoints", null, false)
        );
    }

    @Override
    public WaypointImpl saveWaypoint(WaypointScope scope, WaypointImpl waypoint, boolean isNew) {
        // Logs when the local backend persists a waypoint on a multiplayer client. No-op in singleplayer.
        logLocalIfMultiplayer("save", waypoint.getGuid(), waypoint.getName());
        // The cast means callers must pass a ClientWaypointImpl; any other WaypointImpl fails here
        // with ClassCastException.
        WaypointStore.getInstance().save((ClientWaypointImpl) waypoint, isNew, scope);
        return waypoint;
    }

    @Override
    public void saveWaypoints(WaypointScope scope, List<WaypointImpl> waypoints) {
        // Every call fails, so bulk saves can only go to a backend whose isRemote returns true.
        throw new UnsupportedOperationException(
                "Client backend persists bulk toggles inline; saveWaypoints is remote-only.");
    }

    @Override
    public void deleteWaypoint(WaypointScope scope, String waypointGuid) {
        ClientWaypointImpl waypoint = WaypointStore.getInstance().get(waypointGuid);
        // An unknown guid is ignored: nothing is logged and nothing is removed.
        if (waypoint != null) {
            logLocalIfMultiplayer("delete", waypointGuid, waypoint.getName());
            WaypointStore.getInstance().remove(waypoint, true, scope);
        }
    }

    private static void logLocalIfMultiplayer(String op, String guid, String name) {
        Minecraft mc = Minecraft.func_71410_x();
        // When mc.func_71356_B() is true the method returns before logging, so the state handler
        // is read only on the other path.
        if (mc.func_71356_B()) {
            return;
        }
        InternalStateHandler stateHandler = JourneymapClient.getInstance().getStateHandler();
        // Logs, for example, a save of waypoint 'Home' together with the two connection flags from
        // the state handler.
        Journeymap.getLogger().info(
                "ClientWaypointBackend.{} '{}' (guid={}) on multiplayer client. "
                        + "isJMServer={}, serverManagedWP={}",
                op, name, guid,
                stateHandler.isJourneyMapServerConnection(),
                stateHandler.isServerManagedWaypoints());
    }

    @Override
    public WaypointGroupImpl saveGroup(WaypointScope scope, WaypointGroupImpl group, boolean isNew) {
        // The same put call is made whether isNew is true or false.
        WaypointGroupStore.getInstance().put(group, scope);
        return group;
    }

    @Override
    public void deleteGroup(WaypointScope scope, String groupGuid, boolean deleteWaypoints) {
        WaypointGroupImpl group = WaypointGroupStore.getInstance().get(groupGuid);
        // Groups for which isNative is true are removed through WaypointStore, and deleteWaypoints
        // is not passed on there. Other groups go to the group store together with that flag.
        if (WaypointGroupStore.isNative(group)) {
            WaypointStore.getInstance().remove(group, scope);
        } else {
            WaypointGroupStore.getInstance().remove(group, deleteWaypoints, scope);
        }
    }

    @Override
    public void transferWaypoint(WaypointScope scope, String waypointGuid, String targetGroupGuid) {
        WaypointGroupImpl targetGroup = WaypointGroupStore.getInstance().get(targetGroupGuid);
        // The group store receives the resolved target group and the waypoint guid, and it
        // performs the move.
        WaypointGroupStore.getInstance().transferWaypoint(targetGroup, waypointGuid, scope);
    }

    @Override
    public void submitShareRequest(String waypointGuid, List<UUID> targetUserIds, boolean allKnownUsers) {
        throw new UnsupportedOperationException(
                "Client backend does not support server share. Check isRemote() before calling submitShareRequest.");
    }

    @Override
    public void submitMultiShareRequest(List<String> waypointGuids, int skippedGlobals) {
        // Always throws, so callers must check isRemote first.
        throw new UnsupportedOperationException(
                "Client backend does not support server share. Check isRemote() before calling submitMultiShareRequest.");
    }
}
