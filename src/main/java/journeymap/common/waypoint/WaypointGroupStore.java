package journeymap.common.waypoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import journeymap.api.services.EventBus;
import journeymap.api.v2.common.event.common.WaypointGroupTransferEvent;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.client.waypoint.WaypointHandler;
import journeymap.common.Journeymap;
import journeymap.common.nbt.waypoint.WaypointDAO;
import journeymap.common.waypoint.predefined.AllWaypointsGroup;
import journeymap.common.waypoint.predefined.DeathWaypointGroup;
import journeymap.common.waypoint.predefined.LockedGroup;

@ParametersAreNonnullByDefault
public class WaypointGroupStore {

    private static WaypointGroupStore INSTANCE;

    public static final WaypointGroup DEFAULT = new WaypointGroupImpl("journeymap", "jm.waypoint.groups.default.name", "journeymap_default");
    public static final WaypointGroup DEATH = new DeathWaypointGroup("journeymap", "jm.waypoint.groups.death.name", "journeymap_death");
    public static final WaypointGroup TEMP = new LockedGroup("journeymap", "jm.waypoint.groups.temp.name", "journeymap_temp");
    public static final WaypointGroup ALL = new AllWaypointsGroup("journeymap", "jm.waypoint.groups.all.name", "journeymap_all");

    /**
     * @deprecated Legacy global-default group guid. {@link #get(String)} falls back to this guid's entry
     * after {@link #DEFAULT}'s.
     */
    @Deprecated
    public static final String GLOBAL_DEFAULT_GUID = "journeymap_global_default";

    private final Map<String, WaypointGroup> groupMap = new LinkedHashMap<>();
    private final java.util.Set<String> globalGroupGuids = new java.util.HashSet<>();

    public static WaypointGroupStore getInstance()
    {
        if (INSTANCE == null) {
            INSTANCE = new WaypointGroupStore();
        }
        return INSTANCE;
    }

    // Display settings are stored on the ALL group.
    public static String getDisplaySetting(String key, String defaultValue) {
        // The lookup goes through get, so if ALL is absent the read falls back through DEFAULT's
        // entry.
        return getInstance().get(ALL.getGuid()).getSettings().getDisplaySetting(key, defaultValue);
    }

    public static String setDisplaySetting(String key, String value) {
        WaypointGroupImpl all = getInstance().get(ALL.getGuid());
        String previous = all.getSettings().setDisplaySetting(key, value);
        // Putting ALL back persists the changed settings through the normal put path.
        getInstance().put(all, WaypointScope.self());
        return previous;
    }

    public static WaypointGroup getNewWaypointDefaultGroup() {
        String guid = getDisplaySetting("default_group", DEFAULT.getGuid());
        // getNullable is used so that a stale guid in the setting resolves to DEFAULT rather than
        // to whatever get falls back to.
        WaypointGroupImpl group = getInstance().getNullable(guid);
        return group != null ? group : DEFAULT;
    }

    /**
     * Lookup with layered fallback. Returns the group with {@code guid}, falling back to
     * {@link #DEFAULT}'s entry, then the legacy {@link #GLOBAL_DEFAULT_GUID} entry, then {@link #DEFAULT} itself.
     */
    public WaypointGroupImpl get(String guid)
    {
        WaypointGroup group = groupMap.get(guid);
        if (group == null) {
            group = groupMap.get(DEFAULT.getGuid());
        }
        if (group == null) {
            group = groupMap.get(GLOBAL_DEFAULT_GUID);
        }
        // Every entry is cast to WaypointGroupImpl, so only that type may be stored in groupMap.
        return (WaypointGroupImpl) (group != null ? group : DEFAULT);
    }

    /**
     * Returns the group with {@code guid} from this store.
     * Unlike {@link #get}, does not fall back to {@link #DEFAULT}.
     * Returns {@code null} if no group with that guid exists.
     */
    public WaypointGroupImpl getNullable(String guid)
    {
        return (WaypointGroupImpl) groupMap.get(guid);
    }

    /**
     * Snapshot of the group guids in this store.
     */
    public java.util.Set<String> getKnownGroupIds() {
        // This returns a copy, so callers may modify it without changing the store.
        return new java.util.HashSet<>(groupMap.keySet());
    }

    /**
     * Returns {@code groupId} if it is a known group, otherwise the guid of {@link #DEFAULT}.
     */
    public String resolveGroupIdOrDefault(String groupId) {
        if (groupId == null || !groupMap.containsKey(groupId)) {
            return DEFAULT.getGuid();
        }
        return groupId;
    }

    public List<Waypoint> getWaypoints(WaypointGroup group)
    {
        ArrayList<Waypoint> waypoints = new ArrayList<>();
        WaypointStore.getInstance().getAll().forEach(wp ->
        {
            if (wp.getGroupId().equals(group.getGuid()))
            {
                waypoints.add(wp);
            }
        });
        return waypoints;
    }

    public void loadFromServerScope(Collection<WaypointGroupImpl> groups)
    {
        loadFromServerScope(groups, null);
    }

    /**
     * Rebuild the group cache from the given list per the {@link WaypointScope}.
     * {@link #ALL} is always registered; SELF also installs {@link #DEFAULT}/{@link #DEATH}/{@link #TEMP}.
     */
    public void loadFromServerScope(Collection<WaypointGroupImpl> groups, WaypointScope scope)
    {
        // Wholesale replace also resets global-overlay tracking.
        globalGroupGuids.clear();
        groupMap.clear();
        for (WaypointGroupImpl group : groups) {
            // If two groups share a guid, the later one in the collection wins.
            groupMap.put(group.getGuid(), group);
        }

        // ALL is registered in every scope.
        groupMap.putIfAbsent(ALL.getGuid(), ALL);

        // SELF installs the system groups if missing.
        if (scope != null && scope.type() == WaypointScope.Type.SELF) {
            groupMap.putIfAbsent(DEFAULT.getGuid(), DEFAULT);
            groupMap.putIfAbsent(DEATH.getGuid(), DEATH);
            groupMap.putIfAbsent(TEMP.getGuid(), TEMP);
        }

        // Loaded groups start clean.
        for (WaypointGroup group : groupMap.values()) {
            ((WaypointGroupImpl) group).setDirty(false);
        }
    }

    /**
     * Layer the given global groups onto the current store as locked groups.
     * Replaces any previously-overlaid global set.
     */
    public void loadGlobalOverlay(Collection<WaypointGroupImpl> groups) {
        // The old overlay guids are dropped from the map before the set is cleared. Otherwise
        // stale global groups would stay behind with no record that they were overlays.
        for (String guid : globalGroupGuids) groupMap.remove(guid);
        globalGroupGuids.clear();

        for (WaypointGroupImpl group : groups) {
            // This marks the caller's own instances as locked. A later overlay replaces this whole
            // set.
            group.setLocked(true);
            groupMap.put(group.getGuid(), group);
            globalGroupGuids.add(group.getGuid());
        }
    }

    /** True if {@code guid} is a current member of the global-overlay set (see {@link #loadGlobalOverlay}). */
    public boolean isGlobalOverlayGroup(String guid) {
        return globalGroupGuids.contains(guid);
    }

    /**
     * Add or update a waypoint group in this store. Persists it to the remote backend or the local DAO
     * if the group {@link WaypointGroup#isPersistent()}.
     *
     * @param waypointGroup The waypoint group to add or update.
     * @param scope         The scope of the backend operation (Self or Global).
     */
    public void put (WaypointGroup waypointGroup, WaypointScope scope) {
        WaypointBackend backend = WaypointHandler.getInstance().getBackend();
        // This is computed before the put below, so the backend can tell a create from an update.
        boolean isNew = !groupMap.containsKey(waypointGroup.getGuid());
        groupMap.put(waypointGroup.getGuid(), waypointGroup);
        if (backend.isRemote()) {
            // On a remote backend nothing touches the local DAO. Non-persistent groups live only
            // in this map.
            if (waypointGroup.isPersistent())
                backend.saveGroup(scope, (WaypointGroupImpl) waypointGroup, isNew);
            return;
        }
        if (waypointGroup.isPersistent()) {
            WaypointDAO dao = WaypointHandler.getInstance().getDao();
            dao.addGroup(waypointGroup);
            // bulkSave also flushes any other dirty groups and calls dao.save.
            bulkSave();
        }
    }

    /** Local-only removal (no backend call). */
    public void removeLocal(WaypointGroup waypointGroup) {
        groupMap.remove(waypointGroup.getGuid());
        globalGroupGuids.remove(waypointGroup.getGuid());
    }

    public void remove (WaypointGroup waypointGroup, WaypointScope scope) {
        // The group's waypoints are collected first, by matching groupId against the guid. The
        // list is then fixed before any removal starts.
        List<Waypoint> waypointsInGroup = getWaypoints(waypointGroup);
        groupMap.remove(waypointGroup.getGuid());
        // The false flag is passed to each waypoint removal, and the group itself is deleted from
        // the backend or DAO once afterward.
        waypointsInGroup.forEach(wp -> WaypointStore.getInstance().remove((ClientWaypointImpl) wp, false, scope));

        WaypointBackend backend = WaypointHandler.getInstance().getBackend();
        if (backend.isRemote()) {
            backend.deleteGroup(scope, waypointGroup.getGuid(), false);
            return;
        }
        WaypointDAO dao = WaypointHandler.getInstance().getDao();
        dao.deleteGroup(waypointGroup);
        dao.save(true);
    }

    public void reset() {
        globalGroupGuids.clear();
        groupMap.clear();
        // When the manager is disabled, the store stays empty after a reset, and get then answers
        // with DEFAULT itself.
        if (JourneymapClient.getInstance().getWaypointProperties().managerEnabled.get()) load();
    }

    public boolean transferWaypoint(WaypointGroup to, String waypointId, WaypointScope scope) {
        // create the group if it doesn't exist
        if (groupMap.get(to.getGuid()) == null) {
            // for non-journeymap groups, reuse an existing group with the same name and mod id
            if (!"journeymap".equals(to.getModId())) {
                // An unknown target from another mod is matched against existing groups by name
                // and mod id. This stops repeated transfers from creating duplicate groups.
                WaypointGroup group = groupMap.values().stream().filter(grp -> grp.getName().equals(to.getName()) && grp.getModId().equals(to.getModId())).findFirst().orElse(null);
                if (group != null) {
                    return transfer(group, waypointId, scope);
                }
            }
            // The target is registered (and persisted) before the move, so the waypoint never
            // points at an unknown group.
            put(to, scope);
        }
        return transfer(to, waypointId, scope);
    }

    private boolean transfer(WaypointGroup to, String waypointId, WaypointScope scope) {
        // Lookup by id; the caller's scope is used for the save below.
        ClientWaypointImpl waypoint = WaypointStore.getInstance().get(waypointId);
        if (canTransferWaypoint(to, waypoint)) {
            // A cancelled event still returns true. The transfer was permitted even though nothing
            // was changed.
            if (!EventBus.post(new WaypointGroupTransferEvent(waypoint.getGroup(), to, waypoint)).isCancelled()) {
                waypoint.setGroupId(to.getGuid());
                WaypointStore.getInstance().save(waypoint, false, scope);
            }
            return true;
        }
        return false;
    }

    public boolean canTransferWaypoint(WaypointGroup to, Waypoint waypoint) {
        WaypointGroupImpl from = get(waypoint.getGroupId());

        // TEMP is the one locked group that waypoints may move into and out of. ALL is never a
        // target, and moving a waypoint to its current group is refused.
        return from != null
                && (!isLockedGroup(to) || TEMP.getGuid().equals(to.getGuid()))
                && (!isLockedGroup(from) || TEMP.getGuid().equals(from.getGuid()))
                && !ALL.getGuid().equals(to.getGuid())
                && !from.getGuid().equals(to.getGuid());
    }

    private boolean isLockedGroup(WaypointGroup group) {
        // DEATH and TEMP count as locked by guid, whatever their locked flag says.
        return DEATH.getGuid().equals(group.getGuid()) || TEMP.getGuid().equals(group.getGuid()) || group.isLocked();
    }

    private void load() {
        WaypointDAO dao = WaypointHandler.getInstance().getDao();
        // Disk groups go in before ensureNativeGroup runs, so stored versions of the native groups
        // take precedence over the built-in ones.
        groupMap.putAll(dao.getGroups());
        Journeymap.getLogger().info("Loaded {} waypoint groups from disk.", this.groupMap.size());
        // Ensure the four native groups are present.
        ensureNativeGroup(ALL);
        ensureNativeGroup(DEFAULT);
        ensureNativeGroup(DEATH);
        ensureNativeGroup(TEMP);
    }

    /**
     * Adds a native group to groupMap if missing and marks it non-dirty so the next bulkSave
     * doesn't write it back.
     */
    private void ensureNativeGroup(WaypointGroup nativeGroup) {
        WaypointGroup existing = groupMap.get(nativeGroup.getGuid());
        if (existing != null) {
            return;
        }
        // The built-in instance is put in unchanged and marked clean. It is written only if
        // something later dirties it.
        groupMap.put(nativeGroup.getGuid(), nativeGroup);
        ((WaypointGroupImpl) nativeGroup).setDirty(false);
    }

    public void bulkSave() {
        // This guard is shared with WaypointStore. Because put calls bulkSave, a save that is
        // already running on this thread makes any nested call return at once, so groups are not
        // written twice within one pass.
        if (Boolean.TRUE.equals(WaypointStore.BULK_SAVE_IN_PROGRESS.get())) {
            return;
        }
        WaypointStore.BULK_SAVE_IN_PROGRESS.set(Boolean.TRUE);
        try {
            WaypointBackend backend = WaypointHandler.getInstance().getBackend();
            if (backend.isRemote()) {
                // Remote saves only happen in SELF scope; global overlay groups are never sent.
                WaypointScope scope = WaypointStore.getInstance().getActiveScope();
                // A null active scope is treated as SELF.
                if (scope == null) scope = WaypointScope.self();
                if (scope.type() != WaypointScope.Type.SELF) {
                    return;
                }

                for (WaypointGroup group : groupMap.values()) {
                    WaypointGroupImpl impl = (WaypointGroupImpl) group;
                    // Overlay groups came from the global set, so they are never sent back in SELF
                    // scope. Groups that are clean or not persistent are skipped as well.
                    if (!impl.isDirty() || !group.isPersistent() || globalGroupGuids.contains(group.getGuid())) {
                        continue;
                    }
                    backend.saveGroup(scope, impl, false);
                    impl.setDirty(false);
                }
                return;
            }

            WaypointDAO dao = WaypointHandler.getInstance().getDao();
            for (WaypointGroup group : groupMap.values()) {
                WaypointGroupImpl impl = (WaypointGroupImpl) group;
                if (impl.isDirty() && group.isPersistent()) {
                    // On the local path the dirty flag is cleared before addGroup, and the single
                    // dao.save below writes them all. The remote path clears it only after each
                    // saveGroup call returns.
                    impl.setDirty(false);
                    dao.addGroup(impl);
                }
            }
            dao.save(true);
        } finally {
            // The flag is reset in finally so that an exception, or an early return on the remote
            // path, does not leave every later bulkSave silently skipped.
            WaypointStore.BULK_SAVE_IN_PROGRESS.set(Boolean.FALSE);
        }
    }

    public List<WaypointGroup> getAll() {
        // The list follows insertion order, since groupMap is a LinkedHashMap.
        return groupMap.values().stream().collect(Collectors.toList());
    }

    public List<WaypointGroup> getForMod(String modId) {
        return groupMap.values().stream().filter(group -> modId.equals(group.getModId())).collect(Collectors.toList());
    }

    public List<String> getWaypointsIds(WaypointGroupImpl waypointGroup) {
        return getWaypoints(waypointGroup).stream().map(Waypoint::getGuid).collect(Collectors.toList());
    }

    /**
     * Remove a group. {@code deleteWaypoints} controls the waypoint cascade:
     * <ul>
     *   <li>{@code true}: the group's waypoints are deleted via {@link WaypointStore#remove(WaypointGroup, WaypointScope)}.</li>
     *   <li>{@code false}: the group's waypoints are transferred to {@link #DEFAULT}.</li>
     * </ul>
     * In GLOBAL scope the group is only dropped from this store's cache.
     */
    public void remove (WaypointGroup group, Boolean deleteWaypoints, WaypointScope scope) {
        // GLOBAL: cache only, no waypoint cascade.
        if (scope != null && scope.type() == WaypointScope.Type.GLOBAL) {
            // In GLOBAL scope the waypoints are left untouched and no backend or DAO call is made.
            groupMap.remove(group.getGuid());
            return;
        }

        if (deleteWaypoints) {
            WaypointStore.getInstance().remove(group, scope);
        } else {
            // Each move goes through transferWaypoint, so the locking rules apply. Waypoints that
            // are refused stay in the group and are deleted by the remove call below.
            group.getWaypointIds().forEach((id) -> transferWaypoint(DEFAULT, id, scope));
        }
        remove(group, scope);
    }

    public void removeAll(String modId, boolean deleteWaypoints, WaypointScope scope) {
        getForMod(modId).forEach((g) -> remove(g, deleteWaypoints, scope));
    }

    /**
     * Drops non-journeymap groups that are not part of the global overlay (see {@link #loadGlobalOverlay})
     * from {@code groupMap}, firing a group delete event for each.
     */
    public void pruneAddonSelfEntries() {
        List<WaypointGroup> toPrune = new java.util.ArrayList<>();
        // This iterates over a copy, so the removals and delete events below cannot disturb the
        // loop.
        for (WaypointGroup group : new java.util.ArrayList<>(groupMap.values())) {
            if ("journeymap".equals(group.getModId())) continue;
            if (globalGroupGuids.contains(group.getGuid())) continue;
            toPrune.add(group);
        }
        for (WaypointGroup group : toPrune) {
            groupMap.remove(group.getGuid());
            // Overlay groups and all "journeymap" groups survive pruning.
            WaypointGroupEventManager.deleteGroupEvent(group, false);
        }
    }

    /**
     * True for JourneyMap's built-in groups, including the legacy {@link #GLOBAL_DEFAULT_GUID}.
     */
    public static boolean isNative(WaypointGroup group) {
        return ALL.getGuid().equals(group.getGuid())
                || TEMP.getGuid().equals(group.getGuid())
                || DEFAULT.getGuid().equals(group.getGuid())
                || DEATH.getGuid().equals(group.getGuid())
                || GLOBAL_DEFAULT_GUID.equals(group.getGuid());
    }

    public static String displayName(WaypointGroup group) {
        if (group == null) return "";
        String raw = group.getName();
        if (raw == null) return "";
        // Names starting with "jm." are treated as translation keys. Any other name is shown as it
        // is.
        return raw.startsWith("jm.") ? Constants.getString(raw) : raw;
    }

    public static String displayDescription(WaypointGroup group) {
        if (group == null) return "";
        String raw = group.getDescription();
        if (raw == null) return "";
        return raw.startsWith("jm.") ? Constants.getString(raw) : raw;
    }
}
