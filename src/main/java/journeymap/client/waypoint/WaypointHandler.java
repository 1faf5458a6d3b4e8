/*
 * Keeps the client's waypoint DAO and backend, builds each lazily, and rebuilds both after a reset
 * when the connection changes. reset fires an unmapping event, clears the caches and stores, then
 * either imports legacy file waypoints into the local store or, on a JourneyMap server connection,
 * sends the local waypoints and groups to the server. After that it flushes the waypoints held
 * back by queueWaypoint, may ask the server for scopes, and fires the mapping event again. The
 * dao, backend and pending queue are shared state, and all of them are touched only inside
 * synchronized methods.
 */
package journeymap.client.waypoint;

import info.journeymap.shaded.com.mojang.serialization.DataResult;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import journeymap.api.client.impl.ClientAPI;
import journeymap.client.InternalStateHandler;
import journeymap.client.JourneymapClient;
import journeymap.client.io.FileHandler;
import journeymap.common.Journeymap;
import journeymap.common.codecs.WaypointGroupCodecs;
import journeymap.common.helper.DimensionHelper;
import journeymap.common.nbt.Jm12NbtOps;
import journeymap.common.nbt.waypoint.WaypointDAO;
import journeymap.common.network.dispatch.ClientNetworkDispatcher;
import journeymap.common.network.packets.crud.WaypointCrudAction;
import journeymap.common.waypoint.WaypointBackend;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;

public class WaypointHandler {
    /**
     * Single shared handler, created on the first getInstance call.
     */
    private static WaypointHandler instance;
    private WaypointDAO dao;
    private WaypointBackend backend;
    /**
     * Waypoints saved before the waypoint directory existed. A reset drains them: on a JourneyMap
     * server they are sent as save requests, otherwise they are added to the WaypointStore.
     */
    private final List<ClientWaypointImpl> pendingWaypoints = new ArrayList<>();

    public static WaypointHandler getInstance() {
        if (instance == null) instance = new WaypointHandler();
        return instance;
    }

    /**
     * Builds a new ClientWaypointDAO on first use. reset nulls the field, so the next call after a
     * reset builds a fresh one.
     */
    public synchronized WaypointDAO getDao() {
        if (dao == null) {
            dao = new ClientWaypointDAO();
        }
        return dao;
    }

    /**
     * Keeps the current backend while its isRemote flag matches the connection. For example, if a
     * ClientWaypointBackend (isRemote false) is held and the connection becomes server-managed, it
     * is replaced by a ServerWaypointBackend and the log shows was=Client.
     */
    public synchronized WaypointBackend getBackend() {
        InternalStateHandler stateHandler = JourneymapClient.getInstance().getStateHandler();
        // The backend is chosen by whether waypoints are server-managed on this connection,
        // not by whether JourneyMap is installed on the server.
        boolean shouldBeRemote = stateHandler.isServerManagedWaypointConnection();

        // Rebuild if missing or of the wrong type for the current connection.
        if (backend == null || shouldBeRemote != backend.isRemote()) {
            // The previous kind is read before the field is overwritten, so the log can report it.
            String prev = backend == null ? "null" : backend.isRemote() ? "Server" : "Client";
            backend = shouldBeRemote ? new ServerWaypointBackend() : new ClientWaypointBackend();
            Journeymap.getLogger().info("WaypointBackend selected: {} (was={}, shouldBeRemote={}, isJMServer={}, serverManagedWP={}, isServerManagedWaypointConnection={}, hasSingleplayerServer={})",
                shouldBeRemote ? "Server" : "Client",
                prev,
                shouldBeRemote,
                stateHandler.isJourneyMapServerConnection(),
                stateHandler.isServerManagedWaypoints(),
                stateHandler.isServerManagedWaypointConnection(),
                Minecraft.func_71410_x().func_71356_B());
        }
        return backend;
    }

    /**
     * Queues a waypoint for deferred persistence when the waypoint directory is not yet
     * available.
     * <p>
     * Queued waypoints are flushed to the active backend at the end of {@link #reset()}.
     */
    public synchronized void queueWaypoint(ClientWaypointImpl waypoint) {
        Journeymap.getLogger().info("Waypoint directory not ready, queuing waypoint '{}' for deferred save.", waypoint.getName());
        pendingWaypoints.add(waypoint);
    }

    public synchronized void resetBackend() {
        // Clears only the backend. The DAO, caches and pending queue are kept.
        backend = null;  // Force recreation on next getBackend() call
    }

    public void reset() {
        // Uses the JourneyMap-server flag of the current connection.
        reset(JourneymapClient.getInstance().getStateHandler().isJourneyMapServerConnection());
    }

    public synchronized void reset(boolean wasJMServerConnection) {
        // Always asks for scopes after the reset.
        reset(wasJMServerConnection, true);
    }

    public synchronized void reset(boolean wasJMServerConnection, boolean requestScope) {
        // Fire unmapping (world unloading step 1) before clearing state
        boolean wasMapping = JourneymapClient.getInstance().isMapping();
        // dim stays null when mapping was off or no world is loaded. In that case neither the
        // unmapping event nor the closing mapping event fires.
        Integer dim = null;
        if (wasMapping) {
            net.minecraft.client.multiplayer.WorldClient world = Minecraft.func_71410_x().field_71441_e;
            if (world != null) {
                dim = DimensionHelper.getDimension(world);
                ClientAPI.INSTANCE.getClientEventManager().fireMappingEvent(false, dim);
            }
        }

        // Nulling both fields makes getDao and getBackend build new instances for the new
        // connection.
        dao = null;
        backend = null;
        WaypointAvailableScopesCache.clear();
        WaypointShareTargetsCache.clear();
        WaypointScopeSnapshotCache.clear();
        ClientAPI.INSTANCE.getClientEventManager().onScopeReset();
        WaypointGroupStore.getInstance().reset();
        WaypointStore.getInstance().reset(wasJMServerConnection);

        if (!wasJMServerConnection) {
            // Load waypoints from legacy file storage (backward compat).
            File dir = FileHandler.getWaypointDir();
            if (dir != null && dir.exists()) {
                List<ClientWaypointImpl> migratedWaypoints = LegacyWaypointFileMigrator.loadWaypoints(dir);
                // The directory moves to backup only if something was loaded from it, so an empty
                // result leaves the files in place.
                if (!migratedWaypoints.isEmpty()) {
                    WaypointStore.getInstance().bulkAdd(migratedWaypoints);
                    LegacyWaypointFileMigrator.moveToBackup(dir);
                }
            }
        } else {
            // Connecting to a JM server: migrate any local waypoints/groups to server.
            migrateLocalDaoToServer();
        }

        // Flush any waypoints that were created before the directory was ready.
        if (!pendingWaypoints.isEmpty()) {
            Journeymap.getLogger().info("Flushing {} queued waypoint(s) deferred from before mapping was ready.", pendingWaypoints.size());
            // The queue is copied and emptied before the flush. Entries that fail to encode are
            // logged and not queued again.
            List<ClientWaypointImpl> toFlush = new ArrayList<>(pendingWaypoints);
            pendingWaypoints.clear();
            if (wasJMServerConnection) {
                ClientNetworkDispatcher dispatcher =
                    JourneymapClient.getInstance().getDispatcher();
                for (ClientWaypointImpl wp : toFlush) {
                    // On the server path, queued waypoints that are not persistent are dropped.
                    if (wp.isPersistent()) {
                        // A waypoint that encodes to NBT is sent as a SaveWaypoint with "SELF" and
                        // an empty string. An encode error is only logged.
                        DataResult<NBTBase> encResult =
                            ClientWaypointImpl.CODEC.encodeStart(
                                Jm12NbtOps.INSTANCE, wp);
                        encResult.result().ifPresent(tag ->
                            dispatcher.sendWaypointCrudRequest(
                                new WaypointCrudAction.SaveWaypoint(
                                    (NBTTagCompound) tag), "SELF", ""));
                        encResult.error().ifPresent(err ->
                            Journeymap.getLogger().warn("WaypointHandler: could not encode queued waypoint {}: {}",
                                wp.getGuid(), err.message()));
                    }
                }
            } else {
                // On the local path, every queued waypoint is added, whether or not it is
                // persistent.
                WaypointStore.getInstance().bulkAdd(toFlush);
            }
        }

        // When connecting to a JourneyMap server, query available scopes.
        if (wasJMServerConnection && requestScope) {
            // Skipped when requestScope is false.
            JourneymapClient.getInstance().getDispatcher().sendWaypointScopeRequest("SELF", "");
        }

        // Fire mapping active after scope is initialized (world loaded step 2)
        if (wasMapping && dim != null) {
            // Pairs with the unmapping event above and reuses the same dimension.
            ClientAPI.INSTANCE.getClientEventManager().fireMappingEvent(true, dim);
        }
    }

    /**
     * Sends every persistent local group and waypoint to the server, then moves the local DAO and
     * the legacy files to backup so they are not sent again.
     */
    private void migrateLocalDaoToServer() {
        // A fresh DAO, separate from the dao field, reads what is stored locally.
        ClientWaypointDAO localDao = new ClientWaypointDAO();
        // A copy lets legacy waypoints be merged without changing the DAO's map. Insertion order
        // sends the DAO waypoints first.
        LinkedHashMap<String, WaypointImpl> localWaypoints = new LinkedHashMap<>(localDao.getWaypoints());
        Map<String, WaypointGroupImpl> localGroups = localDao.getGroups();

        // Merge in legacy file waypoints; for guids present in both, the DAO entry is kept.
        for (ClientWaypointImpl wp : LegacyWaypointFileMigrator.loadWaypoints(FileHandler.getWaypointDir())) {
            localWaypoints.putIfAbsent(wp.getGuid(), wp);
        }

        // With nothing to send, it returns before either backup move.
        if (localWaypoints.isEmpty() && localGroups.isEmpty()) return;
        Journeymap.getLogger().info("Migrating {} local waypoint(s) and {} group(s) to server.", localWaypoints.size(), localGroups.size());
        ClientNetworkDispatcher dispatcher =
            JourneymapClient.getInstance().getDispatcher();
        // Groups are sent before waypoints. Native and non-persistent groups are skipped.
        for (WaypointGroupImpl group : localGroups.values()) {
            if (WaypointGroupStore.isNative(group)) continue;
            if (!group.isPersistent()) continue;
            DataResult<NBTBase> result =
                WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC.encodeStart(Jm12NbtOps.INSTANCE, group);
            result.result().ifPresent(tag -> dispatcher.sendWaypointCrudRequest(
                new WaypointCrudAction.SaveGroup((NBTTagCompound) tag), "SELF", ""));
            result.error().ifPresent(err -> Journeymap.getLogger().warn("WaypointHandler: could not encode group {}: {}", group.getGuid(), err.message()));
        }
        for (WaypointImpl wp : localWaypoints.values()) {
            // Non-persistent waypoints are not sent.
            if (!wp.isPersistent()) continue;
            DataResult<NBTBase> result = ClientWaypointImpl.CODEC.encodeStart(Jm12NbtOps.INSTANCE, wp);
            result.result().ifPresent(tag -> dispatcher.sendWaypointCrudRequest(
                new WaypointCrudAction.SaveWaypoint((NBTTagCompound) tag), "SELF", ""));
            result.error().ifPresent(err -> Journeymap.getLogger().warn("WaypointHandler: could not encode waypoint {}: {}", wp.getGuid(), err.message()));
        }
        // Both backups run after all sends are dispatched, whatever each encode result was.
        localDao.moveToBackup();
        LegacyWaypointFileMigrator.moveToBackup(FileHandler.getWaypointDir());
    }
}
