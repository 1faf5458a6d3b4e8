package journeymap.common.waypoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import journeymap.api.v2.common.event.common.WaypointEvent;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.client.JourneymapClient;
import journeymap.client.io.FileHandler;
import journeymap.client.log.ChatLog;
import journeymap.client.log.JMLogger;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.client.waypoint.ExternalWaypointFinder;
import journeymap.client.waypoint.PlayerPoint;
import journeymap.client.waypoint.WaypointHandler;
import journeymap.common.Journeymap;
import journeymap.common.nbt.waypoint.WaypointDAO;
import journeymap.common.util.PlayerRadarManager;

/**
 * CRUD storage for waypoints.
 */
@ParametersAreNonnullByDefault
public class WaypointStore {
    private static WaypointStore INSTANCE;

    /** Optional callback fired whenever the store's visible data changes due to a scope or overlay load. */
    private static volatile Runnable onScopeDataChanged;

    /**
     * Re-entrance guard for {@link #bulkSave()}. Set to {@link Boolean#TRUE} for the duration of any
     * active call on the current thread.
     */
    static final ThreadLocal<Boolean> BULK_SAVE_IN_PROGRESS = ThreadLocal.withInitial(() -> Boolean.FALSE);
    private final Map<String, ClientWaypointImpl> waypointMap = new LinkedHashMap<>();
    private ExternalWaypointFinder externalWaypoints;

    /** The scope whose waypoints are currently held by this store, or {@code null} if not set. */
    private WaypointScope activeScope = null;

    /** GUIDs of server-shared waypoints injected via {@link #loadGlobalOverlay} or {@link #putLocal}. */
    private final Set<String> globalWaypointGuids = new LinkedHashSet<>();

    private final Set<String> dimensions = new HashSet<>();
    private final Set<ClientWaypointImpl> playerPoints = new HashSet<>();

    /** Sets the currently active scope. */
    public void setActiveScope(WaypointScope scope) {
        this.activeScope = scope;
    }

    /** Returns the currently active scope, or {@code null} if not set. */
    public WaypointScope getActiveScope() {
        return activeScope;
    }

    /**
     * Returns {@code true} if {@code waypoint.groupId} references a missing group, and if so, reassigns
     * it to the default group. Otherwise returns {@code false}; the caller is responsible for deciding
     * whether to push the correction remotely via {@link #pushGroupCorrection}.
     *
     * @param waypoint waypoint to inspect (and mutate if orphaned).
     * @return {@code true} if the group id was reassigned.
     */
    private boolean fixOrphanGroup(WaypointImpl waypoint) {
        Set<String> known = WaypointGroupStore.getInstance().getKnownGroupIds();
        String current = waypoint.getGroupId();
        String resolved = WaypointFixer.resolveOwner(current, known, "journeymap_default");
        if (resolved.equals(current)) return false;
        waypoint.setGroupId(resolved);
        return true;
    }

    /**
     * Pushes a corrected waypoint to the remote backend (only when connected to a remote server).
     * Called after {@link #fixOrphanGroup} returns {@code true}.
     *
     * @param waypoint the corrected waypoint.
     */
    public void pushGroupCorrection(ClientWaypointImpl waypoint) {
        WaypointBackend backend = WaypointHandler.getInstance().getBackend();
        if (backend.isRemote()) {
            // Corrections always go to the SELF scope, whatever the active scope is.
            backend.saveWaypoint(WaypointScope.self(), waypoint, false);
        }
    }

    /**
     * Registers a callback that fires whenever the store's visible waypoint data changes due to
     * {@link #loadFromServerScope} or {@link #loadGlobalOverlay}. The callback runs on the calling thread.
     *
     * @param callback the callback, or null to clear
     */
    public static void setOnScopeDataChanged(Runnable callback) {
        onScopeDataChanged = callback;
    }

    /** @see #setOnScopeDataChanged */
    private static void notifyScopeDataChanged() {
        // The volatile field is read once, so clearing it from another thread between the check
        // and the call cannot cause a null call.
        Runnable cb = onScopeDataChanged;
        if (cb != null) {
            cb.run();
        }
    }

    /**
     * Replaces the global overlay set with the supplied waypoints. Previous global entries are
     * removed first so repeated calls stay idempotent.
     *
     * @param waypoints Server-shared waypoints to overlay.
     */
    public void loadGlobalOverlay(Collection<WaypointImpl> waypoints) {
        // Map entries must be removed before the GUID set is cleared, or the old overlay entries
        // would stay in the map untracked. Dimensions are only ever added, so those of earlier
        // overlay entries remain until a scope load or reset.
        globalWaypointGuids.forEach(waypointMap::remove);
        globalWaypointGuids.clear();
        for (WaypointImpl wp : waypoints) {
            ClientWaypointImpl clientWp = new ClientWaypointImpl(wp);
            // Overlay entries are non-persistent, so bulkSave, toggles and the local DAO never
            // write them.
            clientWp.setDirty(false);
            clientWp.setPersistent(false);
            waypointMap.put(clientWp.getGuid(), clientWp);
            globalWaypointGuids.add(clientWp.getGuid());
            dimensions.addAll(clientWp.getDimensions());
        }
        notifyScopeDataChanged();
    }

    /** Returns true if {@code guid} was injected as a server-shared global waypoint. */
    public boolean isGlobalOverlayWaypoint(String guid) {
        return globalWaypointGuids.contains(guid);
    }

    /**
     * Adds a local waypoint to the store.
     *
     * @param waypoint       The waypoint.
     * @param asGlobalOverlay If true, the waypoint is treated as a server-shared entry:
     *                        marked non-persistent and recorded in {@link #globalWaypointGuids}.
     *                        Otherwise the waypoint is marked {@code isServerScoped=true}.
     * @return {@code true} if the waypoint's groupId was reassigned to the default group and needs a remote push.
     */
    public boolean putLocal(ClientWaypointImpl waypoint, boolean asGlobalOverlay) {
        if (asGlobalOverlay) {
            waypoint.setPersistent(false);
            globalWaypointGuids.add(waypoint.getGuid());
        } else {
            waypoint.setServerScoped(true);
        }
        // Dirty is cleared even when the group was reassigned, so bulkSave will not send the fix;
        // the caller has to use pushGroupCorrection when this returns true.
        boolean fixed = fixOrphanGroup(waypoint);
        waypoint.setDirty(false);
        waypointMap.put(waypoint.getGuid(), waypoint);
        dimensions.addAll(waypoint.getDimensions());
        return fixed;
    }

    /**
     * Get instance.
     *
     * @return the instance
     */
    public static WaypointStore getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WaypointStore();
        }
        return INSTANCE;
    }

    /**
     * Gets all waypoints for the specified modId.
     *
     * @param modId the mod id
     * @return all waypoints for modId list
     */
    public List<ClientWaypointImpl> getAll(String modId) {
        if (modId != null) {
            // A null modId gives an empty list; otherwise the result is a new list, not a view.
            return waypointMap.values().stream().filter(wp -> modId.equals(wp.getModId())).collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Gets all waypoints.
     *
     * @return list of waypoints
     */
    public Collection<ClientWaypointImpl> getAll() {
        try {
            // This wraps a live view of the map values; iterating it still needs a synchronized
            // block on the returned collection, and it reflects later changes.
            return Collections.synchronizedCollection(waypointMap.values());
        } catch( Throwable t ){
            JMLogger.throwLogOnce("Error getting all waypoints. Thread:" + Thread.currentThread().getName(),  t);
            return Collections.emptyList();
        }
    }

    /**
     * Gets player points, rebuilding them when the radar's player count changes.
     *
     * @return all player points
     */
    public Collection<ClientWaypointImpl> getPlayerPoints() {
        // Only counts are compared: if one player replaces another, the old points stay. With
        // showPlayers off, the last set is returned unchanged.
        if (PlayerRadarManager.getInstance().getPlayers().size() != this.playerPoints.size() && JourneymapClient.getInstance().getWaypointProperties().showPlayers.get()) {
            this.playerPoints.clear();
            PlayerRadarManager.getInstance().getPlayers().forEach((uuid, player) -> {
                try {
                    // Players whose point cannot be built are skipped, leaving the set smaller
                    // than the radar list, so it is rebuilt on every call.
                    this.playerPoints.add(new PlayerPoint(player));
                } catch (Throwable t) { }
            });
        }
        return this.playerPoints;
    }

    /**
     * Save waypoint.
     *
     * @param waypoint the waypoint
     * @return True if save is successful.
     */
    public boolean save(ClientWaypointImpl waypoint, boolean isNew, WaypointScope scope) {
        return save(waypoint, true, isNew, scope);
    }

    /**
     * Add list of waypoints without firing events.
     *
     * @param waypoints the waypoints
     */
    public void bulkAdd(List<ClientWaypointImpl> waypoints) {
        WaypointBackend backend = WaypointHandler.getInstance().getBackend();
        // In remote mode nothing is added to the map either.
        if (backend.isRemote()) return;  // Guard: never touches WaypointDAO in remote mode
        WaypointDAO dao = WaypointHandler.getInstance().getDao();
        waypoints.forEach(waypoint -> {
            // The map grows during the loop, so repeats inside the same list are dropped too.
            if (!isDuplicate(waypoint)) {
                waypointMap.put(waypoint.getGuid(), waypoint);
                if (waypoint.isPersistent()) dao.addWaypoint(waypoint);
                // Dirty is cleared for non-persistent entries as well, though they are never
                // written.
                waypoint.setDirty(false);
            }
        });

        dao.save(true);
    }

    /**
     * Determines whether a waypoint with the same position, group and primary dimension already exists.
     */
    private boolean isDuplicate(ClientWaypointImpl waypoint) {
        for( ClientWaypointImpl wp : waypointMap.values()) {
            // Coordinates must match exactly; group id and primary dimension are compared ignoring
            // case.
            if (wp.getX() == waypoint.getX() && wp.getY() == waypoint.getY() && wp.getZ() == waypoint.getZ()
                    && wp.getGroupId().equalsIgnoreCase(waypoint.getGroupId())
                    && wp.getPrimaryDimension().equalsIgnoreCase(waypoint.getPrimaryDimension())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuild the store from a server-pushed scope payload. Orphaned waypoints referencing missing groups
     * are reassigned here and returned so the caller can push the corrections back to the server.
     * Fires delete events for waypoints no longer present and notifies via {@link #setOnScopeDataChanged}.
     *
     * @param waypoints the scope's waypoints.
     * @return list of waypoints whose {@code groupId} was reassigned to the default group.
     */
    public List<ClientWaypointImpl> loadFromServerScope(Collection<WaypointImpl> waypoints) {
        // Capture pre-swap state so delete events can be fired for waypoints missing from the new scope
        Map<String, ClientWaypointImpl> previousWaypoints = new LinkedHashMap<>(waypointMap);

        // Global overlay entries are dropped together with everything else, so the overlay has to
        // be loaded again after each scope load.
        globalWaypointGuids.clear();
        waypointMap.clear();
        dimensions.clear();
        List<ClientWaypointImpl> fixedOrphans = new ArrayList<>();
        Set<String> incomingGuids = new HashSet<>();
        for (WaypointImpl wp : waypoints) {
            ClientWaypointImpl clientWp = new ClientWaypointImpl(wp);
            clientWp.setDirty(false);
            clientWp.setPersistent(false);
            clientWp.setServerScoped(true);
            // The result depends on the group ids WaypointGroupStore knows at this moment.
            if (fixOrphanGroup(clientWp)) {
                fixedOrphans.add(clientWp);
            }
            waypointMap.put(clientWp.getGuid(), clientWp);
            dimensions.addAll(clientWp.getDimensions());
            incomingGuids.add(clientWp.getGuid());
        }

        // Fire delete events for any removed waypoints
        for (Map.Entry<String, ClientWaypointImpl> e : previousWaypoints.entrySet()) {
            if (!incomingGuids.contains(e.getKey())) {
                WaypointEventManager.deleteWaypointEvent(e.getValue());
            }
        }

        notifyScopeDataChanged();
        return fixedOrphans;
    }

    /**
     * Save waypoint.
     *
     * @param waypoint   the waypoint
     * @param fireEvent  the fire event
     * @param isNew      the is new
     * @param scope      the scope used by the remote backend
     * @return success true if successful
     */
    public boolean save(ClientWaypointImpl waypoint, boolean fireEvent, boolean isNew, WaypointScope scope) {
        // A new waypoint matching an existing one by coordinates, group and primary dimension is
        // not stored, yet the call still reports success.
        if (isNew && isDuplicate(waypoint)) return true;
        if (waypoint.isDirty()) {
            WaypointBackend backend = WaypointHandler.getInstance().getBackend();
            // Queued waypoints are not put into the map and stay dirty, so they do not show up in
            // getAll() until the queue is drained elsewhere.
            if (!backend.isRemote() && (FileHandler.getWaypointDir() == null || !JourneymapClient.getInstance().isMapping())) {
                // LOCAL backend only: queue for deferred save when the waypoint dir is not yet
                // available or mapping is not active. The REMOTE backend saves immediately.
                WaypointHandler.getInstance().queueWaypoint(waypoint);
                return true;
            } else {
                WaypointDAO dao = WaypointHandler.getInstance().getDao();
                // The waypoint is already in the map while the create or update event fires; a
                // cancelled event restores the previous entry (or removes it if there was none) and
                // returns false with the dirty flag left set.
                ClientWaypointImpl previous = waypointMap.put(waypoint.getGuid(), waypoint);
                if (fireEvent) {
                    boolean isDeath = WaypointGroupStore.DEATH.getGuid().equals(waypoint.getGroupId());
                    // A new death-group waypoint skips the create event entirely, so it cannot be
                    // cancelled.
                    if (!isNew || !isDeath) {
                        WaypointEvent event = isNew ? WaypointEventManager.createWaypointEvent(waypoint) : WaypointEventManager.updateWaypointEvent(waypoint);
                        if (event.isCancelled()) {
                            if (previous != null) {
                                waypointMap.put(waypoint.getGuid(), previous);
                            } else {
                                waypointMap.remove(waypoint.getGuid());
                            }
                            return false;
                        }
                    }
                }
                if (backend.isRemote()) {
                    backend.saveWaypoint(scope, waypoint, isNew);
                } else if (waypoint.isPersistent()) {
                    dao.addWaypoint(waypoint);
                    WaypointHandler.getInstance().getDao().save(true);
                }
                // Dirty is cleared only after the backend or DAO write, so an early return above
                // leaves it set for a later save.
                waypoint.setDirty(false);
            }
        }
        return true;
    }

    /**
     * Bulk save.
     *
     * <p>Backend-aware: in REMOTE mode, writes each persistent dirty non-global waypoint individually via
     * {@link WaypointBackend#saveWaypoint(WaypointScope, WaypointImpl, boolean)} under the
     * {@link #getActiveScope() active scope}, falling back to SELF when none is set. Nothing is saved when
     * the scope is not SELF.
     */
    public void bulkSave() {
        // Re-entrance guard: if a prior bulkSave() is in-flight on this thread, skip.
        if (Boolean.TRUE.equals(BULK_SAVE_IN_PROGRESS.get())) {
            return;
        }
        BULK_SAVE_IN_PROGRESS.set(Boolean.TRUE);
        try {
            WaypointBackend backend = WaypointHandler.getInstance().getBackend();
            if (backend.isRemote()) {
                WaypointScope scope = getActiveScope();
                if (scope == null) scope = WaypointScope.self();
                // Only the SELF scope is flushed in remote mode.
                if (scope.type() != WaypointScope.Type.SELF) return;
                for (ClientWaypointImpl waypoint : waypointMap.values()) {
                    // Everything loaded through loadFromServerScope or loadGlobalOverlay is
                    // non-persistent, so none of it is written from here.
                    if (!waypoint.isPersistent()) continue;
                    if (!waypoint.isDirty()) continue;
                    if (globalWaypointGuids.contains(waypoint.getGuid())) continue;
                    WaypointEventManager.updateWaypointEvent(waypoint);
                    backend.saveWaypoint(scope, waypoint, false);
                    waypoint.setDirty(false);
                }
                return;
            }
            WaypointDAO dao = WaypointHandler.getInstance().getDao();
            for (ClientWaypointImpl waypoint : waypointMap.values()) {
                // In local mode the update event fires for every stored waypoint, dirty or not.
                WaypointEventManager.updateWaypointEvent(waypoint);
                if ((waypoint.isPersistent()) && waypoint.isDirty()) {
                    // Dirty is cleared before the DAO call; nothing is written to disk until the
                    // single dao.save after the loop.
                    waypoint.setDirty(false);
                    dao.addWaypoint(waypoint);
                }
            }
            dao.save(true);
        } finally {
            BULK_SAVE_IN_PROGRESS.set(Boolean.FALSE);
        }
    }

    /**
     * Get waypoint.
     *
     * @param id the id
     * @return the waypoint
     */
    public ClientWaypointImpl get(String id) {
        return waypointMap.get(id);
    }

    /**
     * Removes a waypoint from the store and the active backend, optionally firing a delete event.
     */
    public void remove(ClientWaypointImpl waypoint, boolean fireEvent, WaypointScope scope) {
        // The delete event is not checked for cancellation; the waypoint is removed from the map
        // and the backend regardless.
        waypointMap.remove(waypoint.getGuid());
        if (fireEvent) {
            WaypointEventManager.deleteWaypointEvent(waypoint);
        }
        WaypointBackend backend = WaypointHandler.getInstance().getBackend();
        if (backend.isRemote()) {
            backend.deleteWaypoint(scope, waypoint.getGuid());
        } else if (waypoint.isPersistent()) {
            WaypointDAO dao = WaypointHandler.getInstance().getDao();
            dao.deleteWaypoint(waypoint);
            dao.save(true);
        }
    }

    /**
     * Removes a waypoint from the local store without persisting to the active backend.
     *
     * @param waypoint  waypoint to remove
     * @param fireEvent whether to fire a delete event
     */
    public void removeLocal(ClientWaypointImpl waypoint, boolean fireEvent) {
        waypointMap.remove(waypoint.getGuid());
        globalWaypointGuids.remove(waypoint.getGuid());
        if (fireEvent) {
            WaypointEventManager.deleteWaypointEvent(waypoint);
        }
    }

    /**
     * Removes all waypoints of a group from the store and the active backend, firing delete events.
     */
    public void remove(WaypointGroup group, WaypointScope scope) {
        if (group != null) {
            WaypointBackend backend = WaypointHandler.getInstance().getBackend();
            group.getWaypointIds().forEach(id -> {
                ClientWaypointImpl waypoint = get(id);
                // Ids the store does not hold are skipped without error.
                if (waypoint == null) return;
                waypointMap.remove(waypoint.getGuid());
                WaypointEventManager.deleteWaypointEvent(waypoint);
                if (backend.isRemote()) {
                    backend.deleteWaypoint(scope, waypoint.getGuid());
                } else if (waypoint.isPersistent()) {
                    WaypointHandler.getInstance().getDao().deleteWaypoint(waypoint);
                }
            });
            // Local deletes are batched into one save after the loop.
            if (!backend.isRemote()) {
                WaypointHandler.getInstance().getDao().save(true);
            }
        }
    }

    /**
     * Removes every waypoint that is neither owned by journeymap nor a global overlay entry from the store,
     * firing delete events. The backend is not touched.
     */
    public void pruneAddonSelfEntries() {
        List<ClientWaypointImpl> toPrune = new ArrayList<>();
        // Candidates are collected first and removed in a second loop, so the map is not changed
        // while iterating it.
        for (ClientWaypointImpl wp : new ArrayList<>(waypointMap.values())) {
            // Only an exact "journeymap" mod id is kept; a null mod id is pruned.
            if ("journeymap".equals(wp.getModId())) continue;
            if (globalWaypointGuids.contains(wp.getGuid())) continue;
            toPrune.add(wp);
        }
        for (ClientWaypointImpl wp : toPrune) {
            waypointMap.remove(wp.getGuid());
            WaypointEventManager.deleteWaypointEvent(wp);
        }
    }

    /**
     * Resets the store (not DAO), assuming the local backend.
     */
    public void reset() {
        reset(false);
    }

    /**
     * Reset with explicit backend awareness. Waypoints are only loaded from the DAO when
     * {@code isRemoteBackend} is false and the waypoint manager is enabled.
     */
    public void reset(boolean isRemoteBackend) {
        this.playerPoints.clear();
        this.waypointMap.clear();
        this.dimensions.clear();
        this.globalWaypointGuids.clear();
        // With no active scope, bulkSave and remote toggles fall back to SELF.
        this.activeScope = null;
        externalWaypoints = new ExternalWaypointFinder();
        // In remote mode the store stays empty until server data is loaded into it.
        if (!isRemoteBackend && JourneymapClient.getInstance().getWaypointProperties().managerEnabled.get()) {
            this.load();
        }
    }

    /**
     * Gets external waypoints.
     *
     * @return the external waypoints
     */
    public ExternalWaypointFinder getExternalWaypoints() {
        if (externalWaypoints == null) {
            externalWaypoints = new ExternalWaypointFinder();
        }
        return externalWaypoints;
    }

    /**
     * Load waypoints from backing store.
     */
    private void load() {
        WaypointDAO dao = WaypointHandler.getInstance().getDao();
        Map<String, WaypointImpl> waypoints = dao.getWaypoints();
        Journeymap.getLogger().info("Loaded {} waypoints from disk.", waypoints.size());
        boolean anyFixed = false;
        for (WaypointImpl waypoint : waypoints.values()) {
            // Reassigned waypoints are re-added to the DAO and written in one save after the loop.
            if (fixOrphanGroup(waypoint)) {
                anyFixed = true;
                dao.addWaypoint(waypoint);
            }
            // The cast fails with ClassCastException if the DAO holds a waypoint that is not a
            // ClientWaypointImpl.
            waypointMap.put(waypoint.getGuid(), (ClientWaypointImpl) waypoint);
            WaypointEventManager.readWaypointEvent(waypoint);
            dimensions.addAll(waypoint.getDimensions());
        }
        if (anyFixed) {
            dao.save(true);
        }
    }

    /**
     * Gets loaded dimensions.
     *
     * @return the loaded dimensions
     */
    public List<String> getLoadedDimensions() {
        // Returns a copy, so callers cannot change the stored set.
        return new ArrayList<>(dimensions);
    }

    /**
     * Toggle all waypoints.
     */
    public static void toggleAllWaypoints() {
        // Waypoints in disabled groups are neither counted nor changed.
        List<ClientWaypointImpl> validWaypoints = getInstance().waypointMap.values().stream().filter(wp -> WaypointGroupStore.getInstance().get(wp.groupId).isEnabled()).collect(Collectors.toList());
        // If any counted waypoint is disabled, all are enabled; only when all are enabled are all
        // disabled. Example: three waypoints with one disabled end up all enabled; with none
        // disabled, all three end up disabled. An empty list toggles nothing.
        boolean enable = !validWaypoints.stream().filter(wp -> !wp.isEnabled()).collect(Collectors.toList()).isEmpty();
        getInstance().toggleWaypoints(validWaypoints, enable);
    }

    /**
     * Toggle all waypoints in list.
     *
     * @param waypoints list of waypoints to toggle
     * @param enable    true to enable
     */
    public void toggleWaypoints(List<ClientWaypointImpl> waypoints, boolean enable) {
        WaypointBackend backend = WaypointHandler.getInstance().getBackend();

        waypoints.forEach(wp -> wp.setEnabled(enable));
        if (!backend.isRemote()) {
            WaypointDAO dao = WaypointHandler.getInstance().getDao();
            waypoints.forEach(wp -> {if (wp.isPersistent()) dao.addWaypoint(wp);});
            dao.save(true);
        } else {
            persistBulkToggleRemote(backend, waypoints);
        }
    }

    /**
     * Toggle all waypoints in list.
     *
     * @param waypoints list of waypoints to toggle
     */
    public void toggleWaypoints(List<ClientWaypointImpl> waypoints) {
        WaypointBackend backend = WaypointHandler.getInstance().getBackend();

        // Each waypoint flips on its own, so a mixed list stays mixed, only inverted.
        waypoints.forEach(wp -> wp.setEnabled(!wp.isEnabled()));

        if (!backend.isRemote()) {
            WaypointDAO dao = WaypointHandler.getInstance().getDao();
            waypoints.forEach(wp -> {if (wp.isPersistent()) dao.addWaypoint(wp);});
            dao.save(true);
        } else {
            persistBulkToggleRemote(backend, waypoints);
        }
    }

    /** Persists persistent or server-scoped, non-global waypoints from a bulk toggle to the active remote scope. */
    private void persistBulkToggleRemote(WaypointBackend backend, List<ClientWaypointImpl> waypoints) {
        List<WaypointImpl> toSave = new ArrayList<>();
        for (ClientWaypointImpl wp : waypoints) {
            // Unlike bulkSave, server-scoped non-persistent waypoints are also written here;
            // global overlay entries never are.
            if (!wp.isPersistent() && !wp.isServerScoped()) continue;
            if (globalWaypointGuids.contains(wp.getGuid())) continue;
            toSave.add(wp);
        }
        if (toSave.isEmpty()) return;
        // Any scope type is written here, unlike bulkSave, which only writes SELF.
        WaypointScope scope = getActiveScope() != null ? getActiveScope() : WaypointScope.self();
        backend.saveWaypoints(scope, toSave);
        // Dirty is cleared only for the waypoints actually sent.
        toSave.forEach(wp -> wp.setDirty(false));
    }

    /**
     * Toggle render of all waypoints.
     */
    public static void toggleWaypointRendering() {
        // The new value is the opposite of the stored property, not of what is currently on
        // screen.
        renderWaypoints(!JourneymapClient.getInstance().getWaypointProperties().renderWaypoints.get());
    }


    /**
     * Sets whether waypoints are rendered and announces it in chat.
     */
    public static void renderWaypoints(boolean value) {
        ChatLog.announceWaypointRendering(value);
        JourneymapClient.getInstance().getWaypointProperties().renderWaypoints.set(value);
    }
}
