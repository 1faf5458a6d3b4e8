/*
 * Coordinates the waypoint manager screen, sitting between table panels, a selection model, a
 * query service, an action handler and a backend. Most UI events follow the same pattern: write to
 * the selection model or a group's display settings, then call refresh. Refresh rebuilds the
 * cached view state from a selection snapshot and runs the supplied callback. The scope is shared
 * with the action handler and the waypoint store. Changing it through switchScope updates all of
 * them, registers a snapshot-cache callback and then asks the backend to load. Per-row actions
 * check the state handler's control-mode flags and handle global overlay entries separately. Those
 * entries cannot be deleted, and toggling their visibility sends a request to the server instead
 * of saving locally.
 */
package journeymap.client.ui.waypointmanager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.client.JourneymapClient;
import journeymap.client.command.CmdTeleportWaypoint;
import journeymap.client.ui.UIManager;
import journeymap.client.ui.fullscreen.Fullscreen;
import journeymap.client.ui.waypointmanager.group.EditGroupPopup;
import journeymap.client.ui.waypointmanager.group.GroupSlotActions;
import journeymap.client.ui.waypointmanager.waypoint.WaypointEditor;
import journeymap.client.ui.waypointmanager.waypoint.WaypointSlotActions;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.client.waypoint.PendingBadgeState;
import journeymap.client.waypoint.WaypointScopeSnapshotCache;
import journeymap.common.JM;
import journeymap.common.Journeymap;
import journeymap.common.helper.DimensionHelper;
import journeymap.common.waypoint.WaypointBackend;
import journeymap.common.waypoint.WaypointGroupEventManager;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointScopeDescriptor;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.util.ChatComponentTranslation;

/**
 * Central command handler for the waypoint manager.
 * Implements {@link WaypointSlotActions} and {@link GroupSlotActions} so that
 * table panels call it directly.
 */
public class WaypointManagerController implements WaypointSlotActions, GroupSlotActions
{

    private final WaypointManagerQueryService queryService;
    private final WaypointManagerActionHandler actionHandler;
    private final WaypointManagerSelectionModel selectionModel;
    private final Runnable onRefresh;
    /**
     * Only refresh and seedDimensionFocusFilter replace this. Readers such as getSelectedGroup and
     * onSelectAll see the state from the last rebuild, not the live selection model.
     */
    private WaypointManagerViewState viewState;
    private final WaypointBackend backend;
    /**
     * Kept the same as the action handler's scope; both the constructor and switchScope set the
     * two together.
     */
    private WaypointScope scope;

    public WaypointManagerController(WaypointManagerQueryService queryService,
                                     WaypointManagerActionHandler actionHandler,
                                     WaypointManagerSelectionModel selectionModel,
                                     Runnable onRefresh,
                                     WaypointBackend backend)
    {
        this.queryService = queryService;
        this.actionHandler = actionHandler;
        this.selectionModel = selectionModel;
        this.onRefresh = onRefresh;
        this.backend = backend;
        WaypointScope loadedScope = WaypointStore.getInstance().getActiveScope();
        // The store's active scope takes precedence, and the backend default is used only when the
        // store has none.
        this.scope = loadedScope != null ? loadedScope : backend.getDefaultScope();
        actionHandler.setScope(this.scope);
        // The view state must exist before seedDimensionFocusFilter runs, because that method
        // reaches the selected group through viewState.selectedGroupGuid().
        this.viewState = queryService.buildViewState(selectionModel.snapshot());
        seedDimensionFocusFilter();
    }

    /**
     * When the manager dimension focus preference is on, default the active dim filter
     * to the player's current dim.
     */
    private void seedDimensionFocusFilter()
    {
        EntityPlayerSP player = Minecraft.func_71410_x().field_71439_g;
        // Does nothing without a player entity or when the dimension-focus preference is off.
        if (player == null || !JourneymapClient.getInstance().getWaypointProperties().managerDimensionFocus.get())
        {
            return;
        }
        String dim = DimensionHelper.getDimKeyName(player);
        selectionModel.setDimensionFilter(dim);
        // The dimension is written into the selected group's settings, but unlike
        // onDimensionFilterChanged the group is not put back into the store here.
        getSelectedGroup().getSettings().setDisplaySetting("dimDisplay", dim);
        // Rebuilt because the dimension filter just changed what is visible. onRefresh is not run,
        // since this is called while the controller is being constructed.
        this.viewState = queryService.buildViewState(selectionModel.snapshot());
    }

    // --- Data accessors ---

    public WaypointManagerViewState getViewState()
    {
        return this.viewState;
    }

    public WaypointBackend getBackend()
    {
        return this.backend;
    }

    public WaypointScope getScope()
    {
        return this.scope;
    }

    /**
     * Switch the active scope: update store and action handler, clear server scope
     * data for non-self scopes, then load the new scope. Registers an invalidation
     * callback so the UI refreshes when the scope snapshot changes.
     */
    public void switchScope(WaypointScope scope)
    {
        // The controller, action handler and store all receive the new scope before anything is
        // loaded, so later calls agree on it.
        this.scope = scope;
        this.actionHandler.setScope(scope);
        WaypointStore.getInstance().setActiveScope(scope);
        // Reset the pending-actions badge when entering the Pending scope.
        if (scope.type() == WaypointScope.Type.PENDING)
        {
            PendingBadgeState.clear();
        }

        // For any scope other than SELF, both stores get empty server-scope data and the screen
        // refreshes before the backend is asked to load the new scope.
        if (scope.type() != WaypointScope.Type.SELF)
        {
            WaypointGroupStore.getInstance().loadFromServerScope(Collections.emptyList());
            WaypointStore.getInstance().loadFromServerScope(Collections.emptyList());
            refresh();
        }

        // Register invalidation callback so the UI refreshes when the scope
        // snapshot changes.
        WaypointScopeSnapshotCache.setOnUpdate(this::onStoresChanged);

        // The update callback was registered just before this, so a snapshot change caused by the
        // load is caught and triggers a refresh.
        this.backend.loadScope(scope);
    }

    /**
     * Returns the backend's available scope selector entries.
     */
    public List<WaypointScopeDescriptor> getAvailableScopes()
    {
        return this.backend.getAvailableScopes();
    }

    /**
     * Recompute all view state and trigger UI refresh.
     */
    public void refresh()
    {
        // Runs the query service on a fresh snapshot every time, then runs the UI callback, which
        // therefore always sees the new viewState.
        this.viewState = this.queryService.buildViewState(this.selectionModel.snapshot());
        onRefresh.run();
    }

    // --- State setters (called by UI components) ---

    public void onGroupSelected(String groupId)
    {
        this.selectionModel.setSelectedGroupGuid(groupId);
        // The choice is also stored under the "last_selected_group" display setting, alongside the
        // selection model.
        WaypointGroupStore.setDisplaySetting("last_selected_group", groupId);
        refresh();
    }

    public void onSearchChanged(String search)
    {
        this.selectionModel.setSearch(search);
        refresh();
    }

    public void onDimensionFilterChanged(String dimension)
    {
        this.selectionModel.setDimensionFilter(dimension);
        // A null dimension means no filter and is stored as "all".
        String value = dimension == null ? "all" : dimension;
        WaypointGroupImpl group = getSelectedGroup();
        group.getSettings().setDisplaySetting("dimDisplay", value);
        // Global overlay groups viewed in a user scope are not saved.
        boolean skipSave = WaypointGroupStore.getInstance().isGlobalOverlayGroup(group.getGuid())
                && this.scope.type() == WaypointScope.Type.USER;
        // Example: a global overlay group viewed in a USER scope gets its dimDisplay changed in
        // memory only, while any other group is put back into the store under the current scope.
        if (!skipSave)
        {
            WaypointGroupStore.getInstance().put(group, this.scope);
        }
        refresh();
    }

    public void onSelectAll(boolean selected)
    {
        // Only GUIDs that were visible at the last refresh are selected or deselected.
        this.selectionModel.setAllSelected(selected, this.viewState.visibleWaypointGuids());
        refresh();
    }

    public void onGroupSort(String column, String direction)
    {
        WaypointGroupStore.setDisplaySetting("sort", column);
        WaypointGroupStore.setDisplaySetting("sort_type", direction);
        refresh();
    }

    public void onWaypointSort(String column, String direction)
    {
        WaypointGroupImpl group = getSelectedGroup();
        group.getSettings().setDisplaySetting("wp_sort", column);
        group.getSettings().setDisplaySetting("wp_sort_type", direction);
        refresh();
    }

    // --- Bulk command methods ---

    public void onEnableAll()
    {
        // The target state is the opposite of allEnabled for the visible rows. For example, with
        // three visible waypoints of which two are enabled, allEnabled is false, so all three are
        // enabled.
        this.actionHandler.toggleVisibleWaypoints(this.viewState.visibleWaypointGuids(), !this.viewState.allEnabled());
        refresh();
    }

    public void onEnableSelectedGroup()
    {
        if (isReadOnlyScope())
        {
            return;
        }
        String selectedGroup = this.viewState.selectedGroupGuid();
        // Nothing happens when no group is selected or when the selection is the ALL pseudo-group.
        if (selectedGroup == null || WaypointGroupStore.ALL.getGuid().equals(selectedGroup))
        {
            return;
        }

        WaypointGroupImpl group = WaypointGroupStore.getInstance().getNullable(selectedGroup);
        if (group == null)
        {
            return;
        }

        // Hands off to the group overload of toggleEnabled, which takes care of global overlay
        // groups and refreshes.
        toggleEnabled(group);
    }

    public void onToggleSelected()
    {
        this.actionHandler.toggleWaypoints(this.selectionModel.getSelectedWaypointGuids());
        refresh();
    }

    public void onDeleteSelected(Runnable showConfirmPopup)
    {
        // Confirmation popup handling is in the UI layer
        showConfirmPopup.run();
    }

    public Set<String> getSelectedWaypointGuids()
    {
        return this.selectionModel.getSelectedWaypointGuids();
    }

    public void onDeleteSelectedConfirmed()
    {
        // Global overlay GUIDs are filtered out before deletion. The whole selection, including
        // the skipped globals, is then cleared.
        Set<String> selectedGuids = this.selectionModel.getSelectedWaypointGuids();
        List<String> deletable = selectedGuids.stream()
                .filter(g -> canDelete(g))
                .collect(Collectors.toList());
        this.actionHandler.deleteWaypoints(deletable);
        this.selectionModel.clearSelectedWaypoints();
        refresh();
    }

    /**
     * Counts the waypoints that canDelete() would filter out (global overlay entries).
     */
    public int countUndeletableGlobals(Collection<String> guids)
    {
        WaypointStore ws = WaypointStore.getInstance();
        // Uses the same test as canDelete, so this is the number of GUIDs that
        // onDeleteSelectedConfirmed would skip.
        return (int) guids.stream()
                .filter(ws::isGlobalOverlayWaypoint)
                .count();
    }

    /** Global overlay waypoints can't be deleted. */
    private boolean canDelete(String guid)
    {
        return !WaypointStore.getInstance().isGlobalOverlayWaypoint(guid);
    }

    /**
     * Counts the global overlay waypoints in a selection, which are not shared.
     */
    public int countUnshareableGlobals(Collection<String> guids)
    {
        WaypointStore ws = WaypointStore.getInstance();
        return (int) guids.stream()
                .filter(ws::isGlobalOverlayWaypoint)
                .count();
    }

    /**
     * Submit a share request for the given waypoints; {@code globalSkipped} is the
     * count of globals the UI left out of the selection.
     */
    public void onShareSelected(List<String> waypointGuids, int globalSkipped)
    {
        this.backend.submitMultiShareRequest(waypointGuids, globalSkipped);
    }

    public void onImport(List<ClientWaypointImpl> imported)
    {
        // Groups referenced only by name are resolved or created under JM.MOD_ID.
        this.actionHandler.importWaypoints(imported, JM.MOD_ID);
        refresh();
    }

    public void onTransferWaypoints(String targetGroupGuid, List<String> waypointGuids)
    {
        // Makes one backend transfer per GUID in list order, followed by a single refresh.
        waypointGuids.forEach(guid -> this.actionHandler.transferWaypoint(guid, targetGroupGuid));
        refresh();
    }

    // --- Store change invalidation ---

    public void onStoresChanged()
    {
        // Re-register so we get the next notification
        WaypointScopeSnapshotCache.setOnUpdate(this::onStoresChanged);
        // The callback is registered again before refreshing so that the next snapshot update also
        // reaches this controller.
        refresh();
    }

    // --- WaypointSlotActions implementation ---

    @Override
    public void edit(ClientWaypointImpl waypoint)
    {
        // Control-mode gate: globals-only viewers may only edit global waypoints.
        if (JourneymapClient.getInstance().getStateHandler().isGlobalWaypointsOnly()
                && !WaypointStore.getInstance().isGlobalOverlayWaypoint(waypoint.getGuid()))
        {
            // When only global waypoints may be managed, a non-global waypoint opens no editor.
            return;
        }
        new WaypointEditor(waypoint).display();
    }

    @Override
    public void delete(ClientWaypointImpl waypoint)
    {
        if (JourneymapClient.getInstance().getStateHandler().isGlobalWaypointsOnly()
                && !WaypointStore.getInstance().isGlobalOverlayWaypoint(waypoint.getGuid()))
        {
            return;
        }
        // In globals-only mode every waypoint is rejected by one check or the other: non-globals
        // by the gate above and globals here. A delete therefore only goes through outside that
        // mode, for non-global waypoints.
        if (!canDelete(waypoint.getGuid()))
        {
            return;
        }
        this.actionHandler.deleteWaypoint(waypoint);
    }

    @Override
    public void toggleEnabled(ClientWaypointImpl waypoint)
    {
        // The flag is flipped in memory first. For a global overlay waypoint, the "disabled" value
        // sent is the new state, so a waypoint that was enabled sends disabled=true.
        waypoint.setEnabled(!waypoint.isEnabled());

        if (WaypointStore.getInstance().isGlobalOverlayWaypoint(waypoint.getGuid()))
        {
            sendGlobalVisibilityToggle(waypoint.getGuid(), false, !waypoint.isEnabled());
            refresh();
            return;
        }

        // Only non-global waypoints are saved through the backend; global ones rely on the server
        // request above.
        this.actionHandler.updateWaypointEnabled(waypoint);
        refresh();
    }

    @Override
    public void showOnMap(ClientWaypointImpl waypoint)
    {
        UIManager.INSTANCE.openFullscreenMap(waypoint);
    }

    @Override
    public void teleport(ClientWaypointImpl waypoint)
    {
        // Every open screen is closed before the teleport command runs. Fullscreen follow mode is
        // then switched on so the map tracks the player.
        UIManager.INSTANCE.closeAll();
        new CmdTeleportWaypoint(waypoint).run();
        Fullscreen.state().follow.set(true);
    }

    @Override
    public void share(ClientWaypointImpl waypoint)
    {
        // Server share flow submits a share request through the backend; otherwise
        // a client-side chat screen is opened.
        if (useServerShareFlow())
        {
            // Submitted with an empty list and false, and only the waypoint's GUID is sent.
            this.backend.submitShareRequest(waypoint.getGuid(), Collections.emptyList(), false);
        }
        else
        {
            try
            {
                // Opens WaypointChat as the current screen. Any exception is logged with the
                // waypoint and not rethrown.
                Minecraft.func_71410_x().func_147108_a(new WaypointChat(waypoint));
            }
            catch (Exception e)
            {
                Journeymap.getLogger().error("Error opening waypoint chat for waypoint {} :", waypoint.toString(), e);
            }
        }
    }

    /**
     * True when the Share button should go through the server rather than opening
     * the local chat screen. Local backends and pure single-player (integrated
     * server not opened to LAN) return false.
     */
    private boolean useServerShareFlow()
    {
        if (!this.backend.isRemote())
        {
            return false;
        }
        Minecraft mc = Minecraft.func_71410_x();
        // Pure single-player means an integrated server exists that has not been opened to LAN. A
        // remote backend in that setting still uses the local chat screen, while a LAN-opened game
        // or a dedicated server uses the server flow.
        boolean pureSingleplayer = mc.func_71356_B()
                && mc.func_71401_C() != null
                && !mc.func_71401_C().func_71344_c();
        return !pureSingleplayer;
    }

    @Override
    public void setSelected(ClientWaypointImpl waypoint, boolean selected)
    {
        this.selectionModel.setWaypointSelected(waypoint.getGuid(), selected);
    }

    @Override
    public boolean isTeleportPermitted(ClientWaypointImpl waypoint)
    {
        // Local teleport permission gate, and the server's teleport option.
        if (!CmdTeleportWaypoint.isPermitted(Minecraft.func_71410_x()) || !JourneymapClient.getInstance().getStateHandler().isTeleportAllowed())
        {
            // Both the local permission check and the server's teleport setting must pass.
            return false;
        }
        // Some viewers may only teleport to global waypoints.
        if (JourneymapClient.getInstance().getStateHandler().isGlobalWaypointTeleportOnly())
        {
            // In global-only teleport mode, the result depends only on whether the waypoint is a
            // global overlay entry.
            return WaypointStore.getInstance().isGlobalOverlayWaypoint(waypoint.getGuid());
        }
        return true;
    }

    @Override
    public boolean isShareEnabled()
    {
        return !JourneymapClient.getInstance().getWaypointProperties().disableShare.get();
    }

    @Override
    public boolean isPendingScope()
    {
        return this.scope.type() == WaypointScope.Type.PENDING;
    }

    @Override
    public boolean isGlobalScope()
    {
        return this.scope.type() == WaypointScope.Type.GLOBAL;
    }

    /** All scopes support editing. */
    @Override
    public boolean isReadOnlyScope()
    {
        // Because this is constantly false, the read-only guard in onEnableSelectedGroup never
        // returns early.
        return false;
    }

    @Override
    public void onPendingAction(List<String> guids, boolean accept)
    {
        // Every GUID goes out in one dispatch with a single accept or reject flag. The refresh
        // runs right away and does not wait for the server.
        JourneymapClient.getInstance().getDispatcher()
                .sendWaypointPendingAction(guids, accept);
        refresh();
    }

    // --- GroupSlotActions implementation ---

    @Override
    public void edit(WaypointGroup group)
    {
        // Control-mode gate: globals-only viewers may only edit global groups.
        if (JourneymapClient.getInstance().getStateHandler().isGlobalWaypointsOnly()
                && !WaypointGroupStore.getInstance().isGlobalOverlayGroup(group.getGuid()))
        {
            // When only global entries may be managed, a non-global group opens no edit popup.
            return;
        }
        new EditGroupPopup(
                new ChatComponentTranslation("jm.waypoint.group.edit.label"), group).display();
    }

    @Override
    public void delete(WaypointGroup group, boolean cascade)
    {
        if (JourneymapClient.getInstance().getStateHandler().isGlobalWaypointsOnly()
                && !WaypointGroupStore.getInstance().isGlobalOverlayGroup(group.getGuid()))
        {
            return;
        }
        // The group is deleted in the backend under the current scope before the delete event
        // fires, and the event carries the same cascade flag.
        this.backend.deleteGroup(this.scope, group.getGuid(), cascade);
        if (cascade)
        {
            WaypointGroupEventManager.deleteGroupEvent(group, true);
        }
        else
        {
            WaypointGroupEventManager.deleteGroupEvent(group, false);
        }
        refresh();
    }

    @Override
    public void toggleEnabled(WaypointGroup group)
    {
        // Flipped in memory first. Global overlay groups send the new disabled state to the
        // server, while all other groups go through a group update event.
        group.setEnabled(!group.isEnabled());

        if (WaypointGroupStore.getInstance().isGlobalOverlayGroup(group.getGuid()))
        {
            sendGlobalVisibilityToggle(group.getGuid(), true, !group.isEnabled());
            refresh();
            return;
        }

        WaypointGroupEventManager.updateGroupEvent(group);
        refresh();
    }

    private void sendGlobalVisibilityToggle(String guid, boolean isGroupTarget, boolean disabled)
    {
        // A target user id is sent only when viewing a USER scope that has a user id; in every
        // other case an empty string is sent.
        String targetUserId = this.scope.type() == WaypointScope.Type.USER && this.scope.userId() != null
                ? this.scope.userId().toString()
                : "";
        JourneymapClient.getInstance().getDispatcher()
                .sendGlobalWaypointVisibility(guid, isGroupTarget, disabled, targetUserId);
    }

    @Override
    public void select(WaypointGroup group)
    {
        onGroupSelected(group.getGuid());
    }

    // --- Delegation helpers for sort popups ---

    public boolean getGroupSortDir(String column)
    {
        return this.queryService.getGroupSortDir(column);
    }

    public boolean isGroupSortedBy(String column)
    {
        return this.queryService.isGroupSortedBy(column);
    }

    public boolean getWaypointSortDir(String column)
    {
        // Waypoint sort state is stored for each group, so the selected group is passed on.
        return this.queryService.getWaypointSortDir(column, getSelectedGroup());
    }

    public boolean isWaypointSortedBy(String column)
    {
        return this.queryService.isWaypointSortedBy(column, getSelectedGroup());
    }

    public String getGroupDimDisplay()
    {
        return getSelectedGroup().getSettings().getDisplaySettings().get("dimDisplay");
    }

    // --- Private helpers ---

    private WaypointGroupImpl getSelectedGroup()
    {
        // Uses the group id from the last built view state, so until the next refresh it may not
        // match a newer selection.
        return WaypointGroupStore.getInstance().get(this.viewState.selectedGroupGuid());
    }
}
