/*
 * Sends waypoint and group changes to the server through the client dispatcher, tagging each
 * request with the scope's type name and the scope's user id as a string, or an empty string when
 * the scope has none. Reads never wait for the server: scope loads and the list of available
 * scopes are answered from client caches. Waypoints and groups are encoded to NBT compounds with
 * their codecs before sending, and an item that fails to encode is logged and not sent. Deleting a
 * native group is handled by the local store alone, without contacting the server.
 */
package journeymap.client.waypoint;

import info.journeymap.shaded.com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import journeymap.client.JourneymapClient;
import journeymap.client.ui.waypointmanager.ShareWaypointPopup;
import journeymap.common.Journeymap;
import journeymap.common.codecs.WaypointGroupCodecs;
import journeymap.common.nbt.Jm12NbtOps;
import journeymap.common.network.packets.crud.WaypointCrudAction;
import journeymap.common.waypoint.WaypointBackend;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointScopeDescriptor;
import journeymap.common.waypoint.WaypointScopeSnapshot;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Client-side waypoint backend for server connections. Loading a scope sends a scope request to the
 * server and returns the current contents of {@link WaypointScopeSnapshotCache}.
 * Writes are dispatched to the server as waypoint CRUD requests.
 * Share operations request the share targets from the server and open the client share popup
 * once they arrive.
 */
public class ServerWaypointBackend implements WaypointBackend {

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public WaypointScope getDefaultScope() {
        return WaypointScope.self();
    }

    @Override
    public WaypointScopeSnapshot loadScope(WaypointScope scope) {
        // The request goes out first and the cache is read straight after, so the snapshot
        // returned is whatever the cache holds now, not the server's reply to this request.
        JourneymapClient.getInstance().getDispatcher()
                .sendWaypointScopeRequest(scope.type().name(), scope.userId() != null ? scope.userId().toString() : "");
        return WaypointScopeSnapshotCache.get(scope);
    }

    @Override
    public List<WaypointScopeDescriptor> getAvailableScopes() {
        return WaypointAvailableScopesCache.get();
    }

    @Override
    public WaypointImpl saveWaypoint(WaypointScope scope, WaypointImpl waypoint, boolean isNew) {
        Journeymap.getLogger().info("ServerWaypointBackend.save '{}' (guid={}, scope={})",
                waypoint.getName(), waypoint.getGuid(), scope.type().name());
        // The result carries either the encoded tag or an error, and the two branches below act on
        // whichever is present.
        DataResult<NBTBase> result = ClientWaypointImpl.CODEC.encodeStart(Jm12NbtOps.INSTANCE, waypoint);
        // The cast assumes the waypoint codec yields a compound tag; on success exactly one
        // SaveWaypoint request is dispatched.
        result.result().ifPresent(tag ->
                JourneymapClient.getInstance().getDispatcher()
                        .sendWaypointCrudRequest(
                                new WaypointCrudAction.SaveWaypoint((NBTTagCompound) tag),
                                scope.type().name(),
                                scope.userId() != null ? scope.userId().toString() : ""));
        result.error().ifPresent(err ->
                Journeymap.getLogger().warn("ServerWaypointBackend: could not encode waypoint {}: {}", waypoint.getGuid(), err.message()));
        // The same instance is returned unchanged whether or not it was sent, and nothing from the
        // server is merged into it here.
        return waypoint;
    }

    @Override
    public void saveWaypoints(WaypointScope scope, List<WaypointImpl> waypoints) {
        List<NBTTagCompound> tags = new ArrayList<>(waypoints.size());
        for (WaypointImpl waypoint : waypoints) {
            // Each waypoint is encoded on its own, so one failure does not block the others. For
            // example, three waypoints with one failing produce a single SaveWaypoints request
            // carrying two tags.
            DataResult<NBTBase> result = ClientWaypointImpl.CODEC.encodeStart(Jm12NbtOps.INSTANCE, waypoint);
            result.result().ifPresent(tag -> tags.add((NBTTagCompound) tag));
            result.error().ifPresent(err ->
                    Journeymap.getLogger().warn("ServerWaypointBackend: could not encode waypoint {}: {}", waypoint.getGuid(), err.message()));
        }
        // An empty input list, or one where every encoding failed, sends no request at all.
        if (tags.isEmpty()) return;
        JourneymapClient.getInstance().getDispatcher()
                .sendWaypointCrudRequest(new WaypointCrudAction.SaveWaypoints(tags),
                        scope.type().name(),
                        scope.userId() != null ? scope.userId().toString() : "");
    }

    @Override
    public void deleteWaypoint(WaypointScope scope, String waypointGuid) {
        Journeymap.getLogger().info("ServerWaypointBackend.delete (guid={}, scope={})", waypointGuid, scope.type().name());
        // The local copy is removed before the request is sent. The request is sent even when the
        // guid is unknown to the local store.
        ClientWaypointImpl waypoint = WaypointStore.getInstance().get(waypointGuid);
        if (waypoint != null) {
            WaypointStore.getInstance().removeLocal(waypoint, true);
        }
        JourneymapClient.getInstance().getDispatcher()
                .sendWaypointCrudRequest(
                        new WaypointCrudAction.DeleteWaypoint(waypointGuid),
                        scope.type().name(),
                        scope.userId() != null ? scope.userId().toString() : "");
    }

    @Override
    public WaypointGroupImpl saveGroup(WaypointScope scope, WaypointGroupImpl group, boolean isNew) {
        // Groups use the V1 group codec, the same one the exporter uses for DAT files.
        DataResult<NBTBase> result = WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC.encodeStart(Jm12NbtOps.INSTANCE, group);
        result.result().ifPresent(tag ->
                JourneymapClient.getInstance().getDispatcher()
                        .sendWaypointCrudRequest(
                                new WaypointCrudAction.SaveGroup((NBTTagCompound) tag),
                                scope.type().name(),
                                scope.userId() != null ? scope.userId().toString() : ""));
        result.error().ifPresent(err ->
                Journeymap.getLogger().warn("ServerWaypointBackend: could not encode group {}: {}", group.getGuid(), err.message()));
        // As with waypoints, the group is returned as given even when encoding failed and nothing
        // was sent.
        return group;
    }

    @Override
    public void deleteGroup(WaypointScope scope, String groupGuid, boolean deleteWaypoints) {
        // A group that the store reports as native is removed locally and never sent, so the
        // deleteWaypoints flag has no effect in that branch.
        WaypointGroupImpl group = WaypointGroupStore.getInstance().getNullable(groupGuid);
        if (group != null && WaypointGroupStore.isNative(group)) {
            WaypointStore.getInstance().remove(group, scope);
            return;
        }
        // A guid with no local group also reaches this send, and the server receives the
        // deleteWaypoints flag unchanged.
        JourneymapClient.getInstance().getDispatcher().sendWaypointCrudRequest(
                new WaypointCrudAction.DeleteGroup(groupGuid, deleteWaypoints),
                scope.type().name(),
                scope.userId() != null ? scope.userId().toString() : "");
    }

    @Override
    public void transferWaypoint(WaypointScope scope, String waypointGuid, String targetGroupGuid) {
        // Only the request is sent here; no local store is updated.
        JourneymapClient.getInstance().getDispatcher()
                .sendWaypointCrudRequest(
                        new WaypointCrudAction.TransferWaypoint(waypointGuid, targetGroupGuid),
                        scope.type().name(),
                        scope.userId() != null ? scope.userId().toString() : "");
    }

    // ─── Share requests (open client UI once server responds with targets) ─────────

    @Override
    public void submitShareRequest(String waypointGuid, List<UUID> targetUserIds, boolean allKnownUsers) {
        // The callback is registered before the request goes out, so a quick reply cannot update
        // the cache before there is a handler to open the popup. The popup reads the targets from
        // the cache at the moment the update fires.
        WaypointShareTargetsCache.setOnUpdate(() ->
                new ShareWaypointPopup(waypointGuid, WaypointShareTargetsCache.get()).display());
        JourneymapClient.getInstance().getDispatcher().sendWaypointShareTargetsRequest();
    }

    @Override
    public void submitMultiShareRequest(List<String> waypointGuids, int skippedGlobals) {
        // Same order as the single share. The count of skipped globals is handed to the popup
        // along with the guids.
        WaypointShareTargetsCache.setOnUpdate(() ->
                new ShareWaypointPopup(waypointGuids, skippedGlobals, WaypointShareTargetsCache.get()).display());
        JourneymapClient.getInstance().getDispatcher().sendWaypointShareTargetsRequest();
    }
}
