/*
 * Implements the server API on top of per-player and global waypoint stores. Reads look up a
 * player's record or the global store and return new lists of its values, or one entry by guid.
 * Player changes check the global-waypoints-only permission, post a create, update or delete
 * event, apply the change, save the record, then refresh the player's client if the player is
 * online. Global changes post their event and edit the global store with no saveRecord call and no
 * client refresh. Sharing encodes a waypoint to NBT and hands it to the server waypoint handler.
 */
package journeymap.api.server;

import info.journeymap.shaded.com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import journeymap.api.services.EventBus;
import journeymap.api.services.Services;
import journeymap.api.v2.common.event.common.WaypointEvent;
import journeymap.api.v2.common.event.common.WaypointGroupEvent;
import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.api.v2.server.IServerAPI;
import journeymap.api.v2.server.event.GlobalWaypointEvent;
import journeymap.api.v2.server.event.GlobalWaypointGroupEvent;
import journeymap.api.v2.server.overlay.IServerOverlayAPI;
import journeymap.common.Journeymap;
import journeymap.common.codecs.WaypointCodecs;
import journeymap.common.helper.DimensionHelper;
import journeymap.common.helper.ServerPlayerHelper;
import journeymap.common.nbt.GlobalWaypointData;
import journeymap.common.nbt.Jm12NbtOps;
import journeymap.common.nbt.PlayerData;
import journeymap.common.nbt.PlayerWaypointData;
import journeymap.common.nbt.model.ServerWaypointPlayerRecord;
import journeymap.common.network.packets.WaypointScopeRequestPacket;
import journeymap.common.util.PermissionsManager;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointImpl;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Server-side implementation of the public {@link IServerAPI}. Reads
 * and writes go directly through the common {@link PlayerWaypointData}
 * and {@link GlobalWaypointData} NBT backing.
 */
public enum ServerAPI implements IServerAPI {
    /**
     * The single instance holds no fields, so every call reads the stores afresh.
     */
    INSTANCE;

    @Override
    public List<Waypoint> getWaypoints(EntityPlayerMP player) {
        return getWaypoints(player.func_110124_au());
    }

    @Override
    public List<Waypoint> getWaypoints(UUID playerUUID) {
        ServerWaypointPlayerRecord record = PlayerWaypointData.getPlayerWaypointData()
                .getRecord(playerUUID.toString());
        // A new list on each call; adding to or removing from it leaves the record's map
        // unchanged.
        return new ArrayList<>(record.getWaypoints().values());
    }

    /**
     * Collects waypoints of online players only, followed by all global waypoints; offline
     * players' waypoints are left out.
     */
    @Override
    public List<Waypoint> getWaypoints() {
        List<Waypoint> result = new ArrayList<>();
        for (EntityPlayerMP player : ServerPlayerHelper.getOnlinePlayers(
                Services.COMMON_SERVICE.getServer().func_71203_ab())) {
            result.addAll(getWaypoints(player.func_110124_au()));
        }
        result.addAll(getGlobalWaypoints());
        return result;
    }

    @Override
    public Waypoint getWaypoint(UUID playerUUID, String guid) {
        ServerWaypointPlayerRecord record = PlayerWaypointData.getPlayerWaypointData()
                .getRecord(playerUUID.toString());
        // Null when the guid is not in the player's record.
        return record.getWaypoints().get(guid);
    }

    @Override
    public List<WaypointGroup> getAllGroups(UUID playerUUID) {
        ServerWaypointPlayerRecord record = PlayerWaypointData.getPlayerWaypointData()
                .getRecord(playerUUID.toString());
        return new ArrayList<>(record.getGroups().values());
    }

    @Override
    public WaypointGroup getGroup(UUID playerUUID, String guid) {
        ServerWaypointPlayerRecord record = PlayerWaypointData.getPlayerWaypointData()
                .getRecord(playerUUID.toString());
        return record.getGroups().get(guid);
    }

    @Override
    public void addPlayerWaypoint(UUID playerUUID, Waypoint waypoint) {
        // Players restricted to global waypoints: silently no-op.
        try {
            // A player limited to global waypoints cannot add here, and the call returns before
            // any event is posted.
            if (PermissionsManager.getInstance().isGlobalWaypointsOnly(playerUUID)) {
                Journeymap.getLogger().debug(
                        "ServerAPI.addPlayerWaypoint: ignored for {} - globalWaypointsOnly active",
                        playerUUID);
                return;
            }
        } catch (Exception ignored) {
            // Permission check failed - treat as permissive.
        }
        PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
        ServerWaypointPlayerRecord record = data.getRecord(playerUUID.toString());
        // Whether the guid is already present picks the event context: an unknown guid posts
        // CREATE and a known one posts UPDATE.
        boolean isNew = !record.getWaypoints().containsKey(waypoint.getGuid());
        WaypointEvent event = new WaypointEvent(waypoint,
                isNew ? WaypointEvent.Context.CREATE : WaypointEvent.Context.UPDATE,
                DimensionHelper.getWorldKeyForName(waypoint.getPrimaryDimension()),
                CommonEvent.Side.Server);
        // A listener exception is swallowed, and the waypoint is still stored unless the event
        // ended up cancelled.
        try { EventBus.post(event); } catch (Exception ignored) { /* posting failures are ignored */ }
        // If a listener cancelled the event, nothing is stored, saved or sent to the client.
        if (event.isCancelled()) return;
        // The cast requires a WaypointImpl; any other Waypoint implementation throws
        // ClassCastException at this point.
        record.putWaypoint((WaypointImpl) waypoint);
        data.saveRecord(record);
        // Runs after saveRecord, so the client refresh follows the stored state.
        pushScopeToPlayer(playerUUID);
    }

    @Override
    public void deletePlayerWaypoint(UUID playerUUID, String guid) {
        try {
            if (PermissionsManager.getInstance().isGlobalWaypointsOnly(playerUUID)) {
                Journeymap.getLogger().debug(
                        "ServerAPI.deletePlayerWaypoint: ignored for {} - globalWaypointsOnly active",
                        playerUUID);
                return;
            }
        } catch (Exception ignored) { /* permissive on failure */ }
        PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
        ServerWaypointPlayerRecord record = data.getRecord(playerUUID.toString());
        // An unknown guid posts no event, but the record is still saved and the client refreshed.
        WaypointImpl wp = record.getWaypoints().get(guid);
        if (wp != null) {
            try {
                EventBus.post(new WaypointEvent(wp, WaypointEvent.Context.DELETED,
                        DimensionHelper.getWorldKeyForName(wp.getPrimaryDimension()),
                        CommonEvent.Side.Server));
            } catch (Exception ignored) {
                // Posting failures do not block the delete.
            }
        }
        // Removal goes ahead whatever listeners did, because the DELETED event's cancelled state
        // is never read.
        record.removeWaypoint(guid);
        data.saveRecord(record);
        pushScopeToPlayer(playerUUID);
    }

    @Override
    public void addPlayerGroup(UUID playerUUID, WaypointGroup group) {
        try {
            if (PermissionsManager.getInstance().isGlobalWaypointsOnly(playerUUID)) {
                Journeymap.getLogger().debug(
                        "ServerAPI.addPlayerGroup: ignored for {} - globalWaypointsOnly active",
                        playerUUID);
                return;
            }
        } catch (Exception ignored) { /* permissive on failure */ }
        PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
        ServerWaypointPlayerRecord record = data.getRecord(playerUUID.toString());
        // An unknown guid posts CREATE and a known one posts UPDATE, as for waypoints.
        boolean isNew = !record.getGroups().containsKey(group.getGuid());
        WaypointGroupEvent event = new WaypointGroupEvent(group,
                isNew ? WaypointGroupEvent.Context.CREATE : WaypointGroupEvent.Context.UPDATE);
        // Unlike addPlayerWaypoint, an exception from EventBus.post is not caught here and reaches
        // the caller before anything is stored.
        EventBus.post(event);
        if (event.isCancelled()) return;
        record.putGroup((WaypointGroupImpl) group);
        data.saveRecord(record);
        pushScopeToPlayer(playerUUID);
    }

    @Override
    public void deletePlayerGroup(UUID playerUUID, String guid, boolean deleteWaypoints) {
        try {
            if (PermissionsManager.getInstance().isGlobalWaypointsOnly(playerUUID)) {
                Journeymap.getLogger().debug(
                        "ServerAPI.deletePlayerGroup: ignored for {} - globalWaypointsOnly active",
                        playerUUID);
                return;
            }
        } catch (Exception ignored) { /* permissive on failure */ }
        PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
        ServerWaypointPlayerRecord record = data.getRecord(playerUUID.toString());
        WaypointGroupImpl group = record.getGroups().get(guid);
        if (group != null) {
            EventBus.post(new WaypointGroupEvent(group, WaypointGroupEvent.Context.DELETED, deleteWaypoints));
        }
        // The group goes first; waypoints that point to it stay in the record unless
        // deleteWaypoints is true.
        record.removeGroup(guid);
        if (deleteWaypoints) {
            // Streams a copied entry list rather than the live map while calling removeWaypoint.
            // Example: with waypoints a and b in group g and c elsewhere, deleting g with
            // deleteWaypoints removes a and b and keeps c.
            new ArrayList<>(record.getWaypoints().entrySet()).stream()
                    .filter(e -> guid.equals(e.getValue().getGroupId()))
                    .forEach((e) -> record.removeWaypoint(e.getKey()));
        }
        data.saveRecord(record);
        pushScopeToPlayer(playerUUID);
    }

    @Override
    public List<Waypoint> getGlobalWaypoints() {
        GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
        return new ArrayList<>(global.getWaypoints().values());
    }

    @Override
    public Waypoint getGlobalWaypoint(String guid) {
        GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
        return global.getWaypoints().get(guid);
    }

    @Override
    public List<WaypointGroup> getAllGlobalGroups() {
        GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
        return new ArrayList<>(global.getGroups().values());
    }

    @Override
    public WaypointGroup getGlobalGroup(String guid) {
        GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
        return global.getGroups().get(guid);
    }

    @Override
    public void addGlobalWaypoint(Waypoint waypoint) {
        GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
        boolean isNew = !global.getWaypoints().containsKey(waypoint.getGuid());
        GlobalWaypointEvent event = new GlobalWaypointEvent(waypoint,
                isNew ? GlobalWaypointEvent.Context.CREATE : GlobalWaypointEvent.Context.UPDATE);
        EventBus.post(event);
        // A cancelled event leaves the global store untouched; otherwise putWaypoint is the only
        // write, with no save call or client refresh here.
        if (event.isCancelled()) return;
        global.putWaypoint((WaypointImpl) waypoint);
    }

    @Override
    public void deleteGlobalWaypoint(String guid) {
        GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
        WaypointImpl wp = global.getWaypoints().get(guid);
        if (wp != null) {
            EventBus.post(new GlobalWaypointEvent(wp, GlobalWaypointEvent.Context.DELETED));
        }
        // Removal runs even when the guid was unknown and no event was posted.
        global.removeWaypoint(guid);
    }

    @Override
    public void addGlobalGroup(WaypointGroup group) {
        GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
        boolean isNew = !global.getGroups().containsKey(group.getGuid());
        GlobalWaypointGroupEvent event = new GlobalWaypointGroupEvent(group,
                isNew ? GlobalWaypointGroupEvent.Context.CREATE : GlobalWaypointGroupEvent.Context.UPDATE);
        EventBus.post(event);
        if (event.isCancelled()) return;
        global.putGroup((WaypointGroupImpl) group);
    }

    @Override
    public void deleteGlobalGroup(String guid, boolean deleteWaypoints) {
        GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
        WaypointGroupImpl group = global.getGroups().get(guid);
        if (group != null) {
            EventBus.post(new GlobalWaypointGroupEvent(group, GlobalWaypointGroupEvent.Context.DELETED));
        }
        // Same order as the player case: the group is removed, then, if asked, its waypoints,
        // matched by group id.
        global.removeGroup(guid);
        if (deleteWaypoints) {
            new ArrayList<>(global.getWaypoints().entrySet()).stream()
                    .filter(e -> guid.equals(e.getValue().getGroupId()))
                    .forEach((e) -> global.removeWaypoint(e.getKey()));
        }
    }

    @Override
    public void shareWaypoint(Waypoint waypoint, UUID fromUUID, String fromName,
                              List<UUID> targetIds, boolean allKnownUsers) {
        String fromUuidStr = fromUUID.toString();
        List<UUID> targets;
        // With allKnownUsers the targetIds argument is ignored, and every stored player except the
        // sender becomes a target.
        if (allKnownUsers) {
            // Every known player except the sender.
            targets = PlayerData.getPlayerData().getAllPlayers().stream()
                    .map(dto -> UUID.fromString(dto.getUuid()))
                    .filter(uuid -> !uuid.toString().equals(fromUuidStr))
                    .collect(Collectors.toList());
        } else {
            targets = targetIds;
        }
        // Encodes with the V1 codec. On success the tag, cast to NBTTagCompound, goes to
        // onShareSubmit; on error only a warning is logged and nothing is sent.
        DataResult<NBTBase> result = WaypointCodecs.V1_WAYPOINT_CODEC
                .encodeStart(Jm12NbtOps.INSTANCE, (WaypointImpl) waypoint);
        result.result().ifPresent((tag) ->
                Journeymap.getInstance().getServerWaypointHandler()
                        .onShareSubmit(fromUuidStr, fromName, (NBTTagCompound) tag, targets));
        result.error().ifPresent((err) ->
                Journeymap.getLogger().warn(
                        "ServerAPI.shareWaypoint: could not encode waypoint {}: {}",
                        waypoint.getGuid(), err.message()));
    }

    @Override
    public IServerOverlayAPI getOverlayApi() {
        // Always returns the ServerOverlayAPI singleton.
        return ServerOverlayAPI.INSTANCE;
    }

    /**
     * After a server-side mutation, push the authoritative scope to the
     * player's client if they're online. No-op for offline players.
     */
    private void pushScopeToPlayer(UUID playerUUID) {
        // Any exception is swallowed, because by this point the change has already been saved.
        try {
            EntityPlayerMP player =
                    ServerPlayerHelper.getPlayerByUUID(
                            Services.COMMON_SERVICE.getServer().func_71203_ab(), playerUUID);
            if (player != null) {
                // Sends the player's client a fresh scope by running the same path as a SELF scope
                // request with an empty second argument.
                Journeymap.getInstance().getServerWaypointHandler()
                        .onScopeRequest(player, new WaypointScopeRequestPacket("SELF", ""));
            }
        } catch (Exception ignored) {
            // Failures here are ignored.
        }
    }
}
