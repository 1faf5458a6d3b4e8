/*
 * Implements the client API as a single enum instance that mods call to manage waypoints, waypoint
 * groups and map overlays. Each modId gets a PluginWrapper, created on first use and kept in an
 * insertion-ordered map guarded by pluginsLock. Waypoint calls go to the plugin wrapper or the
 * waypoint stores, and group reads prefer the self-scope snapshot. Overlay changes run through the
 * wrapper and OverlayMutationCoordinator, and publishing a change bumps a render or interactive
 * revision and clears cached views. Prepared views are cached per UI in atomic slots and rebuilt
 * from a sorted snapshot of every plugin's entries when the revision or view key no longer
 * matches.
 */
package journeymap.api.client.impl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import journeymap.api.common.ClientApiGuard;
import journeymap.api.common.OverlayDrainToken;
import journeymap.api.common.OverlayEntry;
import journeymap.api.common.OverlayMutationResult;
import journeymap.api.common.PluginHelper;
import journeymap.api.common.PluginWrapper;
import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.client.JourneymapClient;
import journeymap.client.feature.FeatureManager;
import journeymap.client.io.FileHandler;
import journeymap.client.render.draw.OverlayDrawStep;
import journeymap.client.task.multi.ApiImageTask;
import journeymap.client.ui.fullscreen.Fullscreen;
import journeymap.client.ui.minimap.MiniMap;
import journeymap.client.waypoint.WaypointScopeSnapshotCache;
import journeymap.common.Journeymap;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.world.ChunkCoordIntPair;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.ApiStatus;

/**
 * Implementation of the client API.
 */
@ParametersAreNonnullByDefault
public enum ClientAPI implements IClientAPI {
    /**
     * The one enum constant makes the JVM create a single instance when the enum is first used, so
     * the constructor runs once.
     */
    INSTANCE;

    private final Logger LOGGER = Journeymap.getLogger();
    /**
     * Monitor for every access to plugins; snapshotPlugins copies the values under it so overlay
     * collection can run without holding the lock.
     */
    private final Object pluginsLock = new Object();
    /**
     * Maps modId to wrapper in insertion order; getPlugin adds entries and purge removes them all
     * at once. This order sets the order in which overlay entries are collected, which survives
     * the stable sort for entries of equal display order.
     */
    private final LinkedHashMap<String, PluginWrapper> plugins = new LinkedHashMap<String, PluginWrapper>();
    /**
     * Hands the event manager hasPlugins as a callback, which reads the plugin map under
     * pluginsLock.
     */
    private final ClientEventManager clientEventManager = new ClientEventManager(this::hasPlugins);
    /**
     * Only publishOverlayChanges increments this, so a cached view is current only while its
     * stored render revision equals this value.
     */
    private final AtomicLong renderRevision = new AtomicLong();
    /**
     * Same scheme as renderRevision, but for the fullscreen interactive view only.
     */
    private final AtomicLong interactiveRevision = new AtomicLong();
    /**
     * One slot for each Context.UI value is created up front, so lastViewByUi.get(ui) never
     * returns null for a real enum value.
     */
    private final EnumMap<Context.UI, AtomicReference<PreparedOverlayView>> lastViewByUi = createViewSlots();
    /**
     * A single slot is enough because getInteractiveDrawSteps only builds interactive views for
     * Fullscreen.
     */
    private final AtomicReference<PreparedInteractiveView> lastInteractiveView = new AtomicReference<>();
    /**
     * Cached addon data root; it is null until refreshDataPathCache(false) runs and again after a
     * flush, and getDataPath then returns null.
     */
    private File addonDataPath;
    // Last UI state requested by JourneyMap.
    private volatile UIState lastUiState;

    ClientAPI() {
        log("built with JourneyMap API 2.0.0");
    }

    /**
     * Fills an EnumMap with an empty AtomicReference for each UI, so views can later be swapped in
     * and out with compareAndSet without changing the map itself.
     */
    private static EnumMap<Context.UI, AtomicReference<PreparedOverlayView>> createViewSlots() {
        EnumMap<Context.UI, AtomicReference<PreparedOverlayView>> slots = new EnumMap<Context.UI, AtomicReference<PreparedOverlayView>>(Context.UI.class);
        for (Context.UI ui : Context.UI.values()) {
            slots.put(ui, new AtomicReference<PreparedOverlayView>());
        }
        return slots;
    }

    /**
     * The four matches overloads all need a non-null view whose stored revision equals the given
     * one. The key forms test for an equal OverlayViewKey, and the UIState forms ask the key
     * whether it matches the state, which avoids building a key on the fast path.
     */
    private static boolean matches(@Nullable PreparedOverlayView view, OverlayViewKey key, long revision) {
        return view != null && view.renderRevision() == revision && view.key().equals(key);
    }

    private static boolean matches(@Nullable PreparedOverlayView view, UIState uiState, long revision) {
        return view != null && view.renderRevision() == revision && view.key().matches(uiState);
    }

    private static boolean matches(@Nullable PreparedInteractiveView view, OverlayViewKey key, long revision) {
        return view != null && view.interactiveRevision() == revision && view.key().equals(key);
    }

    private static boolean matches(@Nullable PreparedInteractiveView view, UIState uiState, long revision) {
        return view != null && view.interactiveRevision() == revision && view.key().matches(uiState);
    }

    @Override
    public UIState getUIState(Context.UI ui) {
        // Only Minimap and Fullscreen have a state to report; any other UI value gets null.
        switch (ui) {
            case Minimap: {
                return MiniMap.uiState();
            }
            case Fullscreen: {
                return Fullscreen.uiState();
            }
            default:
                return null;
        }
    }

    @Override
    @Nullable
    public File getDataPath(String modId) {
        // Returns null both when the root has not been cached and when the Minecraft field checked
        // here is null, so callers must handle null even after a refresh.
        if (addonDataPath == null || Minecraft.func_71410_x().field_71441_e == null) {
            return null;
        }

        // The modId is used as a child directory name as given; the directory is not created here.
        return new File(addonDataPath, modId);
    }

    public void refreshDataPathCache(boolean flush) {
        // A flush clears the cache; otherwise the root is fetched again from FileHandler for the
        // current Minecraft instance.
        addonDataPath = flush ? null : FileHandler.getAddonDataPath(Minecraft.func_71410_x());
    }

    // Waypoint methods

    @Override
    public List<? extends Waypoint> getAllWaypoints() {
        // A new list is returned, so callers can change it without touching the store's
        // collection; the waypoint objects themselves are shared.
        return new ArrayList<>(WaypointStore.getInstance().getAll());
    }

    @Override
    public List<Waypoint> getAllWaypoints(int dim) {
        // Dimensions are held as strings, so the int is turned into text first; for example -1
        // matches a waypoint whose dimensions contain "-1".
        return WaypointStore.getInstance().getAll().stream()
            .filter(w -> w.getDimensions().contains(String.valueOf(dim)))
            .collect(Collectors.toList());
    }

    @Override
    @Nullable
    public Waypoint getWaypoint(String modId, String guid) {
        // getPlugin registers a wrapper for an unknown modId, so even a lookup adds a plugin
        // entry, and an empty or null modId throws IllegalArgumentException.
        return getPlugin(modId).getWaypoint(guid);
    }

    @Override
    public List<Waypoint> getWaypoints(String modId) {
        return getPlugin(modId).getWaypoints();
    }

    @Override
    public void removeWaypoint(String modId, Waypoint waypoint) {
        getPlugin(modId).remove(waypoint);
    }

    @Override
    public void addWaypoint(String modId, Waypoint waypoint) {
        getPlugin(modId).add(waypoint);
    }

    @Override
    public void removeAllWaypoints(String modId) {
        getPlugin(modId).removeAllWaypoints();
    }

    @Override
    public void addWaypointGroup(WaypointGroup waypointGroup) {
        // When the guard says to suppress, the call returns with no error and nothing is stored.
        if (ClientApiGuard.shouldSuppress()) {
            return;
        }
        WaypointGroupStore.getInstance().put(waypointGroup, WaypointScope.self());
    }

    @Override
    public WaypointGroup getWaypointGroup(String groupId) {
        // The self-scope snapshot is checked first, and the store is only asked when the snapshot
        // has no group with this id.
        WaypointGroupImpl fromSelf = selfSnapshotGroups().get(groupId);
        if (fromSelf != null) {
            return fromSelf;
        }
        return WaypointGroupStore.getInstance().get(groupId);
    }

    @Override
    public WaypointGroup getWaypointGroupByName(String modid, String name) {
        // The name is compared ignoring case against the group's display name, and the first match
        // in snapshot order wins before the store for the mod is searched.
        WaypointGroup match = selfSnapshotGroups().values().stream()
                .filter(g -> modid.equals(g.getModId()))
                .filter(g -> name.equalsIgnoreCase(WaypointGroupStore.displayName(g)))
                .findFirst().orElse(null);
        if (match != null) {
            return match;
        }
        return WaypointGroupStore.getInstance().getForMod(modid).stream()
                .filter(g -> name.equalsIgnoreCase(WaypointGroupStore.displayName(g)))
                .findFirst().orElse(null);
    }

    @Override
    public List<? extends WaypointGroup> getWaypointGroups(String modId) {
        Map<String, WaypointGroupImpl> selfGroups = selfSnapshotGroups();
        // If the snapshot holds any self group, it alone answers: a mod with no group in it gets
        // an empty list and the store is not asked.
        if (!selfGroups.isEmpty()) {
            return selfGroups.values().stream()
                    .filter(g -> modId.equals(g.getModId()))
                    .collect(Collectors.toList());
        }
        return WaypointGroupStore.getInstance().getForMod(modId);
    }

    @Override
    public List<? extends WaypointGroup> getAllWaypointGroups() {
        Map<String, WaypointGroupImpl> selfGroups = selfSnapshotGroups();
        // Same rule as getWaypointGroups: a non-empty snapshot replaces the store's full list.
        if (!selfGroups.isEmpty()) {
            return new ArrayList<>(selfGroups.values());
        }
        return WaypointGroupStore.getInstance().getAll();
    }

    private Map<String, WaypointGroupImpl> selfSnapshotGroups() {
        return WaypointScopeSnapshotCache.get(WaypointScope.self()).groups();
    }

    @Override
    public void removeWaypointGroup(WaypointGroup waypointGroup, boolean deleteWaypoints) {
        // Suppressed calls remove nothing and give no sign to the caller.
        if (ClientApiGuard.shouldSuppress()) {
            return;
        }
        WaypointGroupStore.getInstance().remove(waypointGroup, deleteWaypoints, WaypointScope.self());
    }

    @Override
    public void removeWaypointGroups(String modId, boolean deleteWaypoints) {
        if (ClientApiGuard.shouldSuppress()) {
            return;
        }
        // The deleteWaypoints flag is passed through, so the store decides whether the member
        // waypoints go too.
        WaypointGroupStore.getInstance().removeAll(modId, deleteWaypoints, WaypointScope.self());
    }

    @Override
    public String getWorldId() {
        return JourneymapClient.getInstance().getCurrentWorldId();
    }

    // Misc methods

    @Override
    public void toggleMinimap(boolean enable) {
        JourneymapClient.getInstance().getStateHandler().setMinimapEnabledApi(enable);
    }

    @Override
    public boolean minimapEnabled() {
        return JourneymapClient.getInstance().getStateHandler().isMinimapEnabledApi();
    }

    // Overlay methods

    @Override
    public void show(Displayable displayable) {
        // Displayables of a refused type are ignored with no error, and any Throwable, from the
        // plugin or the coordinator, is logged here rather than passed to the calling mod.
        try {
            if (playerAccepts(displayable)) {
                OverlayMutationCoordinator.complete(getPlugin(displayable.getModId()).applyOverlay(displayable));
            }
        } catch (Throwable t) {
            logError("Error showing displayable: " + displayable, t);
        }
    }

    @Override
    public void remove(Displayable displayable) {
        try {
            if (playerAccepts(displayable)) {
                // findPlugin is used rather than getPlugin, so removing from an unknown mod does
                // not register a wrapper.
                PluginWrapper plugin = findPlugin(displayable.getModId());
                if (plugin != null) {
                    OverlayMutationCoordinator.complete(plugin.applyRemoval(displayable));
                }
            }
        } catch (Throwable t) {
            logError("Error removing displayable: " + displayable, t);
        }
    }

    @Override
    public void removeAll(String modId, DisplayType displayType) {
        try {
            if (playerAccepts(modId, displayType)) {
                PluginWrapper plugin = findPlugin(modId);
                if (plugin != null) {
                    // Wraps the single type in a set because applyRemoveAll takes a set of types.
                    OverlayMutationCoordinator.complete(plugin.applyRemoveAll(EnumSet.of(displayType)));
                }
            }
        } catch (Throwable t) {
            logError("Error removing all displayables: " + displayType, t);
        }
    }

    @Override
    public void removeAll(String modId) {
        try {
            // Builds the set of overlay types to clear; the non-overlay types are handled by
            // removeAllWaypoints below, which goes through getPlugin and so registers a wrapper
            // for an unknown mod.
            EnumSet<DisplayType> acceptedTypes = EnumSet.noneOf(DisplayType.class);
            for (DisplayType displayType : DisplayType.values()) {
                if (isOverlayType(displayType) && playerAccepts(modId, displayType)) {
                    acceptedTypes.add(displayType);
                }
            }
            PluginWrapper plugin = findPlugin(modId);
            // No mutation is sent when the mod has no wrapper or when no overlay type was
            // accepted.
            if (plugin != null && !acceptedTypes.isEmpty()) {
                OverlayMutationCoordinator.complete(plugin.applyRemoveAll(acceptedTypes));
            }
            removeAllWaypoints(modId);
        } catch (Throwable t) {
            logError("Error removing all displayables for mod: " + modId, t);
        }
    }

    /**
     * Drains the overlays of all plugins and forgets the plugins.
     */
    public void purge() {
        // Runs in two phases: under the lock each wrapper prepares a drain token and the map is
        // cleared, then draining, publishing and cleanup run outside the lock. A call after the
        // clear gets a new wrapper.
        OverlayDrainToken[] drainTokens;
        OverlayMutationResult[] results;
        try {
            synchronized (pluginsLock) {
                // Both arrays are sized inside the lock, so they match the number of wrappers
                // iterated.
                drainTokens = new OverlayDrainToken[plugins.size()];
                results = new OverlayMutationResult[plugins.size()];
                int tokenIndex = 0;
                for (PluginWrapper pluginWrapper : plugins.values()) {
                    drainTokens[tokenIndex++] = pluginWrapper.prepareDrain();
                }
                plugins.clear();
            }
        } catch (Throwable t) {
            // If preparing fails, the method returns without draining, publishing or cleaning
            // anything.
            logError("Error purging: " + t, t);
            return;
        }

        boolean renderChanged = false;
        boolean interactiveChanged = false;
        // The flags are OR-ed across all drains, so one publish bumps each revision at most once;
        // three plugins that each changed rendering still raise renderRevision by exactly one.
        for (int i = 0; i < drainTokens.length; i++) {
            OverlayMutationResult result = drainTokens[i].closeAndDrain();
            results[i] = result;
            renderChanged |= result.isRenderChanged();
            interactiveChanged |= result.isInteractiveChanged();
        }

        Throwable publicationFailure = null;
        // Cleanup runs in the finally block, so it happens even if publishing throws. Each result
        // is cleaned in its own try, and a failure may come back either as a return value or as a
        // thrown exception.
        try {
            publishOverlayChanges(renderChanged, interactiveChanged);
        } catch (Throwable failure) {
            publicationFailure = failure;
        } finally {
            for (OverlayMutationResult result : results) {
                try {
                    Throwable cleanupFailure = result.cleanup();
                    if (cleanupFailure != null) {
                        logError("Error cleaning purged overlays", cleanupFailure);
                    }
                } catch (Throwable cleanupFailure) {
                    logError("Error cleaning purged overlays", cleanupFailure);
                }
            }
        }
        // The publishing failure is logged only after every cleanup has run.
        if (publicationFailure != null) {
            logError("Error publishing overlay purge", publicationFailure);
        }
    }

    @Override
    public boolean exists(Displayable displayable) {
        try {
            // Refused types are reported as not existing, and unknown mods are not registered
            // because findPlugin is used.
            if (!playerAccepts(displayable)) {
                return false;
            }
            PluginWrapper plugin = findPlugin(displayable.getModId());
            return plugin != null && plugin.exists(displayable);
        } catch (Throwable t) {
            logError("Error checking exists: " + displayable, t);
            return false;
        }
    }

    @Override
    public boolean playerAccepts(String modId, DisplayType displayType) {
        // Every display type is currently accepted.
        return true;
    }

    @Override
    public void requestMapTile(String modId, int dimension, Context.MapType apiMapType, ChunkCoordIntPair startChunk, ChunkCoordIntPair endChunk, @Nullable Integer chunkY, int zoom, boolean showGrid, Consumer<BufferedImage> callback) {
        log("requestMapTile");
        File worldDir = FileHandler.getJMWorldDir(Minecraft.func_71410_x());
        try {
            if (worldDir == null || !worldDir.exists() || !worldDir.isDirectory()){
                logError("world directory not found: "+worldDir);
                Minecraft.func_71410_x().func_152344_a(() -> callback.accept(null));
                return;
            }
            JourneymapClient.getInstance().queueOneOff(new ApiImageTask(modId, dimension, apiMapType, startChunk, endChunk, chunkY, zoom, showGrid, callback));
        } catch (Exception e) {
            callback.accept(null);
        }
    }

    private boolean playerAccepts(Displayable displayable) {
        return playerAccepts(displayable.getModId(), displayable.getDisplayType());
    }

    public ClientEventManager getClientEventManager() {
        return clientEventManager;
    }

    /**
     * Appends the current general view's steps, which are already sorted by display order.
     */
    public void getDrawSteps(final List<? super OverlayDrawStep> list, final UIState uiState) {
        list.addAll(getPreparedOverlayView(uiState).drawSteps());
    }

    @ApiStatus.Internal
    public PreparedOverlayView getPreparedOverlayView(final UIState uiState) {
        // The state is recorded before the cache check, so getLastUIState also reflects requests
        // that were served from the cache.
        lastUiState = uiState;
        long revision = renderRevision.get();
        AtomicReference<PreparedOverlayView> slot = lastViewByUi.get(uiState.ui);
        PreparedOverlayView current = slot.get();
        // Fast path: the slot's view is reused when it was built at the current render revision
        // and its key matches this state.
        if (matches(current, uiState, revision)) {
            return current;
        }
        OverlayViewKey key = OverlayViewKey.from(uiState);
        return buildPreparedViews(uiState, key, true, false).generalView();
    }

    @Nullable
    PreparedOverlayView getCachedOverlayView(Context.UI ui) {
        // Plain read of the slot, with no revision check, so the result may be outdated or null.
        return lastViewByUi.get(ui).get();
    }

    /**
     * Returns the interactive overlay view; only available for the fullscreen map.
     */
    @ApiStatus.Internal
    public PreparedInteractiveView getInteractiveDrawSteps(final UIState uiState) {
        // Only the fullscreen map has an interactive view; any other UI throws before any state is
        // recorded.
        if (uiState.ui != Context.UI.Fullscreen) {
            throw new IllegalArgumentException("Interactive overlay views are only available for fullscreen");
        }
        lastUiState = uiState;
        long revision = interactiveRevision.get();
        PreparedInteractiveView current = lastInteractiveView.get();
        if (matches(current, uiState, revision)) {
            return current;
        }
        OverlayViewKey key = OverlayViewKey.from(uiState);
        return buildPreparedViews(uiState, key, false, true).interactiveView();
    }

    /**
     * Decides which views are stale, collects every plugin's entries once, sorts them, splits them
     * into general and interactive step lists, and tries to cache each result. Example: on
     * fullscreen with a general request, where the general view is stale and the interactive view
     * is current, only general steps are built; if both are stale, one collection pass fills both.
     */
    private PreparedViews buildPreparedViews(UIState uiState, OverlayViewKey key, boolean generalRequested, boolean interactiveRequested) {
        // The view key does not include the revisions. The revisions captured here guard
        // publication: a view built against an outdated revision is not kept.
        long capturedRenderRevision = renderRevision.get();
        long capturedInteractiveRevision = interactiveRevision.get();
        AtomicReference<PreparedOverlayView> generalSlot = lastViewByUi.get(uiState.ui);
        PreparedOverlayView observedGeneral = generalSlot.get();
        PreparedInteractiveView observedInteractive = lastInteractiveView.get();
        boolean generalValid = matches(observedGeneral, key, capturedRenderRevision);
        boolean interactiveValid = uiState.ui == Context.UI.Fullscreen
                && matches(observedInteractive, key, capturedInteractiveRevision);
        // One entry snapshot can populate both views, so a general build also fills a stale
        // interactive view on fullscreen, and an interactive request also rebuilds a stale general view.
        boolean buildGeneral = !generalValid && (generalRequested || interactiveRequested);
        boolean buildInteractive = uiState.ui == Context.UI.Fullscreen && !interactiveValid
                && (interactiveRequested || buildGeneral);
        // Both views are still valid, for example because another thread rebuilt them first, so
        // the observed ones are returned as they are.
        if (!buildGeneral && !buildInteractive) {
            return new PreparedViews(observedGeneral, observedInteractive);
        }

        ArrayList<OverlayEntry> entries = new ArrayList<OverlayEntry>();
        int interactiveCount = 0;
        // Plugins are copied under the lock, then each wrapper adds its entries and returns how
        // many are interactive, and that count presizes the interactive list.
        for (PluginWrapper pluginWrapper : snapshotPlugins()) {
            interactiveCount += pluginWrapper.collectOverlayEntries(entries, uiState, buildInteractive);
        }
        // List.sort is stable, so entries with equal display order keep plugin insertion order and
        // the order each plugin added them.
        entries.sort(Comparator.comparingInt(entry -> entry.drawStep().getDisplayOrder()));

        ArrayList<OverlayDrawStep> generalSteps = buildGeneral ? new ArrayList<OverlayDrawStep>(entries.size()) : null;
        ArrayList<OverlayDrawStep> interactiveSteps = buildInteractive ? new ArrayList<OverlayDrawStep>(interactiveCount) : null;
        // Keeps the largest polygonContentGeneration among the included entries, or 0 if there are
        // none; entries with 3, 7 and 5 give 7. It is only computed when general steps are built.
        long polygonContentRevision = 0L;
        for (OverlayEntry entry : entries) {
            if (generalSteps != null) {
                generalSteps.add(entry.drawStep());
                polygonContentRevision = Math.max(polygonContentRevision, entry.polygonContentGeneration());
            }
            if (interactiveSteps != null && entry.interactive()) {
                interactiveSteps.add(entry.drawStep());
            }
        }

        PreparedOverlayView generalView = observedGeneral;
        if (generalSteps != null) {
            // An empty result uses the shared empty list; otherwise the list is wrapped as
            // unmodifiable so view consumers cannot change it.
            List<OverlayDrawStep> steps = generalSteps.isEmpty() ? Collections.<OverlayDrawStep>emptyList() :
                    Collections.unmodifiableList(generalSteps);
            // The view is stamped with the revision captured at the start. If a change was
            // published during the build, publishing refuses to cache it, but this caller still
            // receives it.
            generalView = new PreparedOverlayView(key, capturedRenderRevision, polygonContentRevision, steps);
            publishGeneralView(generalSlot, observedGeneral, generalView);
        }

        PreparedInteractiveView interactiveView = observedInteractive;
        if (interactiveSteps != null) {
            List<OverlayDrawStep> steps = interactiveSteps.isEmpty() ? Collections.<OverlayDrawStep>emptyList() :
                    Collections.unmodifiableList(interactiveSteps);
            // Uses the captured interactive revision for the same reason as the general view.
            interactiveView = new PreparedInteractiveView(key, capturedInteractiveRevision, steps);
            publishInteractiveView(observedInteractive, interactiveView);
        }
        return new PreparedViews(generalView, interactiveView);
    }

    /**
     * Skips the cache when the revision has already moved. compareAndSet only replaces the view
     * that was observed, so a newer view from another builder is not overwritten. The check after
     * the swap handles a publish that slipped in: the builder captured 4, a publisher raised it to
     * 5 and cleared the slots, and then the revision-4 view was swapped in; the check sees 5 and
     * removes it, but only if it is still there.
     */
    private void publishGeneralView(AtomicReference<PreparedOverlayView> slot, @Nullable PreparedOverlayView observed,
                                    PreparedOverlayView prepared) {
        if (renderRevision.get() != prepared.renderRevision()) {
            return;
        }
        if (slot.compareAndSet(observed, prepared) && renderRevision.get() != prepared.renderRevision()) {
            slot.compareAndSet(prepared, null);
        }
    }

    /**
     * Same check, swap and check-again steps as publishGeneralView, applied to the single
     * interactive slot.
     */
    private void publishInteractiveView(@Nullable PreparedInteractiveView observed, PreparedInteractiveView prepared) {
        if (interactiveRevision.get() != prepared.interactiveRevision()) {
            return;
        }
        if (lastInteractiveView.compareAndSet(observed, prepared)
                && interactiveRevision.get() != prepared.interactiveRevision()) {
            lastInteractiveView.compareAndSet(prepared, null);
        }
    }

    @Override
    public void disableFeature(@Nullable Integer dimension, Context.MapType mapType, boolean enable) {
        // Only disabling is supported, with a possibly null dimension passed on to FeatureManager;
        // enable=true throws UnsupportedOperationException.
        if (!enable) {
            FeatureManager.getInstance().disableFeature(mapType, dimension);
        } else {
            throw new UnsupportedOperationException("Enabling is currently unsupported.");
        }
    }

    /**
     * StringUtils.isEmpty is true for both null and "", so both are rejected. Creating the wrapper
     * under the lock means two threads cannot make two wrappers for one modId. A plugin registered
     * with PluginHelper is wrapped; otherwise a bare wrapper keyed by modId is made.
     */
    private PluginWrapper getPlugin(String modId) {
        if (StringUtils.isEmpty(modId)) {
            throw new IllegalArgumentException("Invalid modId: " + modId);
        }
        synchronized (pluginsLock) {
            PluginWrapper pluginWrapper = plugins.get(modId);
            if (pluginWrapper == null) {
                IClientPlugin plugin = PluginHelper.getInstance().getClientPlugins().get(modId);
                pluginWrapper = plugin == null ? new PluginWrapper(modId) : new PluginWrapper(plugin);
                plugins.put(modId, pluginWrapper);
            }
            return pluginWrapper;
        }
    }

    @Nullable
    private PluginWrapper findPlugin(String modId) {
        synchronized (pluginsLock) {
            return plugins.get(modId);
        }
    }

    /**
     * The copy lets callers iterate without the lock, and it is not affected by a later clear in
     * purge.
     */
    private List<PluginWrapper> snapshotPlugins() {
        synchronized (pluginsLock) {
            return new ArrayList<PluginWrapper>(plugins.values());
        }
    }

    private boolean hasPlugins() {
        synchronized (pluginsLock) {
            return !plugins.isEmpty();
        }
    }

    /**
     * Only these three types count as overlays for removeAll(modId); the other types are left to
     * removeAllWaypoints.
     */
    private boolean isOverlayType(DisplayType displayType) {
        return displayType == DisplayType.Marker
                || displayType == DisplayType.Image
                || displayType == DisplayType.Polygon;
    }

    @ApiStatus.Internal
    public long getRenderRevision() {
        return renderRevision.get();
    }

    @ApiStatus.Internal
    public long getInteractiveRevision() {
        return interactiveRevision.get();
    }

    /**
     * The narrowing cast keeps the low 32 bits, so after Integer.MAX_VALUE the result wraps; a
     * revision of 2^31 reads as Integer.MIN_VALUE.
     */
    @ApiStatus.Internal
    public int getOverlayRevision() {
        return (int) getRenderRevision();
    }

    /**
     * Package-private entry point that publishes according to the two changed flags of one
     * mutation result.
     */
    void publishOverlayChanges(OverlayMutationResult result) {
        publishOverlayChanges(result.isRenderChanged(), result.isInteractiveChanged());
    }

    /**
     * Increments the changed revisions, then clears cached views built against older revisions.
     */
    private void publishOverlayChanges(boolean renderChanged, boolean interactiveChanged) {
        // The counter is incremented before slots are cleared, so a builder that captured the old
        // value fails its check after the swap. Clearing uses compareAndSet on the observed view,
        // so a slot that changed in the meantime is left alone; a view built against an older
        // revision there fails matches anyway.
        if (renderChanged) {
            long publishedRevision = renderRevision.incrementAndGet();
            for (AtomicReference<PreparedOverlayView> slot : lastViewByUi.values()) {
                PreparedOverlayView observed = slot.get();
                if (observed != null && observed.renderRevision() < publishedRevision) {
                    slot.compareAndSet(observed, null);
                }
            }
        }
        if (interactiveChanged) {
            // The single interactive slot is cleared the same way, only when its view is older
            // than the new revision.
            long publishedRevision = interactiveRevision.incrementAndGet();
            PreparedInteractiveView observed = lastInteractiveView.get();
            if (observed != null && observed.interactiveRevision() < publishedRevision) {
                lastInteractiveView.compareAndSet(observed, null);
            }
        }
    }

    void log(String message) {
        // Prefixes each message with the simple class name in brackets; logError below uses the
        // same format.
        LOGGER.info(String.format("[%s] %s", this.getClass().getSimpleName(), message));
    }

    private void logError(String message) {
        LOGGER.error(String.format("[%s] %s", this.getClass().getSimpleName(), message));
    }

    void logError(String message, Throwable t) {
        LOGGER.error(String.format("[%s] %s", this.getClass().getSimpleName(), message), t);
    }

    /**
     * Returns the UI state last requested for an overlay view, or {@code null} if none was requested yet.
     */
    public UIState getLastUIState() {
        // The field is volatile, so a read on another thread sees the latest state recorded by a
        // view request.
        return lastUiState;
    }

    /**
     * Carries the two possibly null views out of buildPreparedViews: general is null when it was
     * neither built nor cached, and interactive is null off fullscreen unless one was cached.
     * equals and hashCode compare both fields by value.
     */
    private static final class PreparedViews {
        @Nullable
        private final PreparedOverlayView generalView;
        @Nullable
        private final PreparedInteractiveView interactiveView;

        private PreparedViews(@Nullable PreparedOverlayView generalView, @Nullable PreparedInteractiveView interactiveView) {
            this.generalView = generalView;
            this.interactiveView = interactiveView;
        }

        @Nullable
        PreparedOverlayView generalView() { return generalView; }

        @Nullable
        PreparedInteractiveView interactiveView() { return interactiveView; }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PreparedViews)) return false;
            PreparedViews that = (PreparedViews) o;
            return Objects.equals(generalView, that.generalView)
                    && Objects.equals(interactiveView, that.interactiveView);
        }

        @Override
        public int hashCode() {
            return Objects.hash(generalView, interactiveView);
        }

        @Override
        public String toString() {
            return "PreparedViews[generalView=" + generalView + ", interactiveView=" + interactiveView + "]";
        }
    }
}
