/*
 * Builds large grids of JourneyMap overlays around the player and times how long the client API
 * takes to show, move, re-show, remove and recreate them. Fullscreen theme buttons drive every
 * action: each callback checks the API, the player, a field_71093_bK value of 0 and whether a
 * scenario already exists, then calls a package-private worker that fills one of three lists
 * (image-backed polygons, resource-backed polygons or resource-backed markers) and reports the
 * timing through chat and the log. Those lists, the shared image and the marker fields are the
 * state every method shares. hasActiveScenario treats any non-empty list or held image as active,
 * so only one scenario exists at a time and it has to be cleared before another is created. A
 * mapping-stopped event clears all three kinds.
 */
package journeymap.api.plugins;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import journeymap.api.common.PluginHelper;
import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.event.FullscreenDisplayEvent;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.client.fullscreen.IThemeButton;
import journeymap.api.v2.client.fullscreen.ThemeButtonDisplay;
import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.ClientEventRegistry;
import journeymap.api.v2.common.event.FullscreenEventRegistry;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.ITextureObject;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.ChunkCoordIntPair;

/**
 * The plugin keeps all scenario state on the instance between button callbacks; api stays null
 * until initialize passes the dev-plugin check, so before that every callback either messages or
 * returns without touching the map.
 */
@JourneyMapPlugin(apiVersion = "2.0.0")
public class OverlayLifecycleProfilingPlugin implements IClientPlugin, IDevOnlyPlugin
{
    /**
     * 80 columns by 50 rows of chunk-sized polygons gives POLYGON_COUNT = 4000 overlays per
     * creation batch; CreationProfileResult.showCount multiplies completed batches by this
     * constant.
     */
    static final int POLYGON_COLUMNS = 80;
    static final int POLYGON_ROWS = 50;
    static final int POLYGON_COUNT = POLYGON_COLUMNS * POLYGON_ROWS;
    /**
     * Each creation profile runs 20 batches, so a full run with 4000 polygons per batch issues
     * 80,000 show calls and 19 intermediate clears.
     */
    static final int CREATION_PROFILE_ITERATIONS = 20;
    /**
     * Markers use the same 80 by 50 layout with one block between neighbours, so MARKER_COUNT is
     * 4000; markerProfileApi and requireCompleteMarkerScenario both demand exactly this many
     * markers.
     */
    static final int MARKER_COLUMNS = 80;
    static final int MARKER_ROWS = 50;
    static final int MARKER_COUNT = MARKER_COLUMNS * MARKER_ROWS;
    /**
     * A full position run issues 5000 × 4000 = 20,000,000 show calls, the no-op run 8000 × 4000 =
     * 32,000,000 and recreation 800 × 4000 = 3,200,000 removes and shows, all below
     * Integer.MAX_VALUE, which the int counters in the profiles depend on.
     */
    static final int MARKER_POSITION_PROFILE_ITERATIONS = 5000;
    static final int MARKER_NO_OP_PROFILE_ITERATIONS = 8000;
    static final int MARKER_RECREATION_PROFILE_ITERATIONS = 800;

    /**
     * MOD_ID is the plugin id, the key for both event subscriptions, the owner id given to every
     * overlay and the namespace of the reload fixture texture.
     */
    private static final String MOD_ID = "journeymap_overlay_profiler";
    /**
     * BUTTON_ICON is the icon of every theme button and also the image location for resource
     * polygons and the MapImage shared by all markers.
     */
    private static final ResourceLocation BUTTON_ICON = JMResourceLocation
            .fromNamespaceAndPath("journeymap", "ui/img/ico/day.png");
    /**
     * Used only by the reload scenario; its button is added only when reloadFixtureAvailable
     * reports true while the buttons are being built.
     */
    static final ResourceLocation RELOAD_FIXTURE_TEXTURE = JMResourceLocation
            .fromNamespaceAndPath(MOD_ID, "reload/phase9.png");
    /**
     * CHUNK_SIZE converts the player's block coordinates to chunk coordinates with floorDiv and
     * converts chunk cells back to polygon corners; TEXTURE_SIZE sets the edge length of the
     * generated image and of the marker MapImage.
     */
    private static final int CHUNK_SIZE = 16;
    private static final int TEXTURE_SIZE = 16;

    /**
     * imageFactory is called once per native creation, and the single image it returns backs every
     * polygon of that batch.
     */
    private final Supplier<BufferedImage> imageFactory;
    /**
     * The fixture check runs when the buttons are built and again when the reload scenario is
     * created, so a fixture that becomes unusable in between produces a false return instead of
     * polygons.
     */
    private final BooleanSupplier reloadFixtureAvailable;
    /**
     * Each list holds the overlays its scenario currently tracks, in creation order, presized for
     * 4000 entries; creation refuses to start while hasActiveScenario is true, so at most one of
     * the three lists holds entries at a time.
     */
    private final List<PolygonOverlay> nativePolygons = new ArrayList<>(POLYGON_COUNT);
    private final List<PolygonOverlay> resourcePolygons = new ArrayList<>(POLYGON_COUNT);
    /**
     * A marker's list index encodes its grid cell (column index % 80, row index / 80);
     * markerPosition(index, shifted) relies on that order, and recreation keeps it by rebuilding
     * the list in the same sequence.
     */
    private final List<MarkerOverlay> resourceMarkers = new ArrayList<>(MARKER_COUNT);
    private @Nullable IClientAPI api;
    /**
     * Set before the first native polygon is built and cleared by clearNativePolygonScenario, or
     * by a failed creation that added no polygon; while it is non-null hasActiveScenario is true
     * even with an empty polygon list.
     */
    private @Nullable BufferedImage sharedNativeImage;
    /**
     * resourceMarkerImage and resourceMarkerOrigin are assigned at the start of marker creation; a
     * non-null image alone keeps hasActiveScenario true, so a creation that fails after adding
     * markers still blocks a new scenario until cleared.
     */
    private @Nullable MapImage resourceMarkerImage;
    private @Nullable BlockPos resourceMarkerOrigin;
    /**
     * True while the markers sit one block further along X than their grid cells; the position
     * profile flips it after each fully completed iteration.
     */
    private boolean resourceMarkersShifted;
    /**
     * True only after a full marker grid has been shown and no profile operation has failed since;
     * clearing and every profile failure set it back to false.
     */
    private boolean resourceMarkerScenarioReady;

    /**
     * Uses the generated checkerboard image and the live resource and texture check as defaults.
     */
    public OverlayLifecycleProfilingPlugin()
    {
        this(OverlayLifecycleProfilingPlugin::createSharedNativeImage,
                OverlayLifecycleProfilingPlugin::isReloadFixtureUsable);
    }

    /**
     * Takes a caller-supplied image factory and keeps the live fixture check.
     */
    OverlayLifecycleProfilingPlugin(final Supplier<BufferedImage> imageFactory)
    {
        this(imageFactory, OverlayLifecycleProfilingPlugin::isReloadFixtureUsable);
    }

    /**
     * Null arguments are rejected at construction with a NullPointerException naming the
     * parameter, so later calls can use both suppliers without checks.
     */
    OverlayLifecycleProfilingPlugin(final Supplier<BufferedImage> imageFactory,
                                    final BooleanSupplier reloadFixtureAvailable)
    {
        this.imageFactory = Objects.requireNonNull(imageFactory, "imageFactory");
        this.reloadFixtureAvailable = Objects.requireNonNull(reloadFixtureAvailable, "reloadFixtureAvailable");
    }

    @Override
    public String getModId()
    {
        return MOD_ID;
    }

    @Override
    public void initialize(final IClientAPI clientApi)
    {
        // With dev plugins disabled the method returns before storing the API or subscribing,
        // leaving the plugin with no buttons and no mapping listener.
        if (!PluginHelper.isDevPluginEnabled())
        {
            return;
        }

        this.api = clientApi;
        // Both subscriptions use MOD_ID as their key; the button event rebuilds the buttons each
        // time the fullscreen display raises it.
        FullscreenEventRegistry.ADDON_BUTTON_DISPLAY_EVENT.subscribe(MOD_ID, this::onAddonButtons);
        ClientEventRegistry.MAPPING_EVENT.subscribe(MOD_ID, this::onMappingEvent);
        Journeymap.getLogger().info("[JMOverlayProfiler] Dev-only overlay lifecycle profiling plugin active.");
    }

    /**
     * Adds one theme button per action; the reload button depends on the fixture check made at the
     * moment the event fires, so reopening the fullscreen map re-evaluates it.
     */
    private void onAddonButtons(final FullscreenDisplayEvent.AddonButtonDisplayEvent event)
    {
        ThemeButtonDisplay display = event.getThemeButtonDisplay();
        display.addThemeButton("JMProf native create", BUTTON_ICON, this::createNativePolygons);
        display.addThemeButton("JMProf native profile", BUTTON_ICON, this::profileNativePolygonCreation);
        display.addThemeButton("JMProf native clear", BUTTON_ICON, this::clearNativePolygons);
        display.addThemeButton("JMProf resource create", BUTTON_ICON, this::createResourcePolygons);
        display.addThemeButton("JMProf resource profile", BUTTON_ICON, this::profileResourcePolygonCreation);
        if (isReloadFixtureAvailableForDisplay())
        {
            display.addThemeButton("JMProf reload create", BUTTON_ICON, this::createReloadResourcePolygons);
        }
        display.addThemeButton("JMProf resource clear", BUTTON_ICON, this::clearResourcePolygons);
        display.addThemeButton("JMProf marker create", BUTTON_ICON, this::createResourceMarkers);
        display.addThemeButton("JMProf marker position", BUTTON_ICON, this::profileResourceMarkerPositions);
        display.addThemeButton("JMProf marker noop", BUTTON_ICON, this::profileResourceMarkerNoOp);
        display.addThemeButton("JMProf marker recreate", BUTTON_ICON, this::profileResourceMarkerRecreation);
        display.addThemeButton("JMProf marker clear", BUTTON_ICON, this::clearResourceMarkers);
    }

    /**
     * Guards run in a fixed order: API and player first, then the field_71093_bK check against 0,
     * then the single-scenario rule, each stopping with a chat message.
     */
    private void createNativePolygons(final IThemeButton button)
    {
        IClientAPI clientApi = api;
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (clientApi == null || player == null)
        {
            message("Join a world before creating the profiling scenario.");
            return;
        }
        if (player.field_71093_bK != 0)
        {
            message("The native-polygon scenario must be created in the Overworld.");
            return;
        }
        if (hasActiveScenario())
        {
            message("Clear the current profiling scenario before creating another one.");
            return;
        }

        // floorDiv keeps negative coordinates in the right chunk, e.g. x = -1 gives chunk -1 where
        // plain division would give 0; the grid then spans origin chunk to origin + 79 on X and
        // origin + 49 on Z, so the player's chunk is its minimum corner.
        BlockPos playerPosition = new BlockPos(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        ChunkCoordIntPair origin = new ChunkCoordIntPair(
                Math.floorDiv(playerPosition.getX(), CHUNK_SIZE),
                Math.floorDiv(playerPosition.getZ(), CHUNK_SIZE));
        // The measured time covers the image factory call and all 4000 show calls.
        long started = System.nanoTime();
        try
        {
            createNativePolygonScenario(clientApi, 0, origin, playerPosition.getY());
            message("Created " + nativePolygons.size() + " native-image polygons in " +
                    elapsedMillis(started) + " ms. Use Day map type and zoom 4098.");
        }
        catch (Exception failure)
        {
            // Polygons shown before the failure stay in nativePolygons and on the map, and the
            // image stays held, so hasActiveScenario remains true until the clear button runs.
            Journeymap.getLogger().warn(
                    "[JMOverlayProfiler] Native-polygon creation stopped after {} overlays.",
                    nativePolygons.size(), failure);
            message("Creation failed after " + nativePolygons.size()
                    + " polygons. Clear the partial scenario before retrying.");
        }
    }

    /**
     * Repeats creation CREATION_PROFILE_ITERATIONS times; the reported times exclude the guard
     * checks, while the total callback time includes everything from the first nanoTime read.
     */
    private void profileNativePolygonCreation(final IThemeButton button)
    {
        IClientAPI clientApi = api;
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (clientApi == null || player == null)
        {
            message("Join a world before profiling the native-polygon scenario.");
            return;
        }
        if (player.field_71093_bK != 0)
        {
            message("The native-polygon scenario must be profiled in the Overworld.");
            return;
        }
        if (hasActiveScenario())
        {
            message("Clear the current profiling scenario before profiling creation.");
            return;
        }

        BlockPos playerPosition = new BlockPos(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        ChunkCoordIntPair origin = new ChunkCoordIntPair(
                Math.floorDiv(playerPosition.getX(), CHUNK_SIZE),
                Math.floorDiv(playerPosition.getZ(), CHUNK_SIZE));
        long started = System.nanoTime();
        try
        {
            // With the default 20 iterations a clean run reports 20 batches and 80,000 show calls
            // and leaves the last batch of 4000 polygons active.
            CreationProfileResult result = profileNativePolygonCreation(clientApi, 0, origin,
                    playerPosition.getY(), CREATION_PROFILE_ITERATIONS);
            message("Profiled " + result.completedIterations() + " creation batches ("
                    + result.showCount() + " show calls): " + result.creationMillis()
                    + " ms creating and " + result.cleanupMillis()
                    + " ms cleaning intermediate batches; " + nativePolygons.size()
                    + " polygons remain active. Total callback: " + elapsedMillis(started) + " ms.");
        }
        catch (Exception failure)
        {
            // The failure may come from a creation or an intermediate clear; whatever polygons are
            // still tracked are reported and remain for the clear button.
            Journeymap.getLogger().warn(
                    "[JMOverlayProfiler] Repeated native-polygon creation failed with {} overlays active.",
                    nativePolygons.size(), failure);
            message("Repeated creation failed with " + nativePolygons.size()
                    + " polygons active. Clear the scenario before retrying.");
        }
    }

    /**
     * Needs only the API, not a player or a field_71093_bK check, so it also runs when nothing is
     * active and reports 0.
     */
    private void clearNativePolygons(final IThemeButton button)
    {
        IClientAPI clientApi = api;
        if (clientApi == null)
        {
            return;
        }
        // The count is read before clearing because clearNativePolygonScenario empties the list.
        int count = nativePolygons.size();
        long started = System.nanoTime();
        // Failures come back as a return value rather than being thrown, so the list and image are
        // dropped even when some removals fail.
        RuntimeException failure = clearNativePolygonScenario(clientApi);
        if (failure == null)
        {
            message("Cleared " + count + " native-image polygons and closed their source image in " +
                    elapsedMillis(started) + " ms.");
        }
        else
        {
            Journeymap.getLogger().warn("[JMOverlayProfiler] Errors occurred while clearing the native-polygon scenario.", failure);
            message("Cleared local profiling state after one or more removal errors. See the log.");
        }
    }

    /**
     * Same flow as the native creation, but each polygon refers to BUTTON_ICON by resource
     * location and no image is held, so only resourcePolygons marks this scenario active.
     */
    private void createResourcePolygons(final IThemeButton button)
    {
        IClientAPI clientApi = api;
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (clientApi == null || player == null)
        {
            message("Join a world before creating the profiling scenario.");
            return;
        }
        if (player.field_71093_bK != 0)
        {
            message("The resource-polygon scenario must be created in the Overworld.");
            return;
        }
        if (hasActiveScenario())
        {
            message("Clear the current profiling scenario before creating another one.");
            return;
        }

        BlockPos playerPosition = new BlockPos(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        ChunkCoordIntPair origin = new ChunkCoordIntPair(
                Math.floorDiv(playerPosition.getX(), CHUNK_SIZE),
                Math.floorDiv(playerPosition.getZ(), CHUNK_SIZE));
        long started = System.nanoTime();
        try
        {
            createResourcePolygonScenario(clientApi, 0, origin, playerPosition.getY());
            message("Created " + resourcePolygons.size() + " resource-backed polygons in " +
                    elapsedMillis(started) + " ms. Use Day map type and zoom 4098.");
        }
        catch (Exception failure)
        {
            Journeymap.getLogger().warn(
                    "[JMOverlayProfiler] Resource-polygon creation stopped after {} overlays.",
                    resourcePolygons.size(), failure);
            message("Creation failed after " + resourcePolygons.size()
                    + " polygons. Clear the partial scenario before retrying.");
        }
    }

    /**
     * Same sequence as the native profile but driving resourcePolygons; the final batch of
     * resource polygons stays active afterwards.
     */
    private void profileResourcePolygonCreation(final IThemeButton button)
    {
        IClientAPI clientApi = api;
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (clientApi == null || player == null)
        {
            message("Join a world before profiling the resource-polygon scenario.");
            return;
        }
        if (player.field_71093_bK != 0)
        {
            message("The resource-polygon scenario must be profiled in the Overworld.");
            return;
        }
        if (hasActiveScenario())
        {
            message("Clear the current profiling scenario before profiling creation.");
            return;
        }

        BlockPos playerPosition = new BlockPos(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        ChunkCoordIntPair origin = new ChunkCoordIntPair(
                Math.floorDiv(playerPosition.getX(), CHUNK_SIZE),
                Math.floorDiv(playerPosition.getZ(), CHUNK_SIZE));
        long started = System.nanoTime();
        try
        {
            CreationProfileResult result = profileResourcePolygonCreation(clientApi, 0, origin,
                    playerPosition.getY(), CREATION_PROFILE_ITERATIONS);
            message("Profiled " + result.completedIterations() + " resource creation batches ("
                    + result.showCount() + " show calls): " + result.creationMillis()
                    + " ms creating and " + result.cleanupMillis()
                    + " ms cleaning intermediate batches; " + resourcePolygons.size()
                    + " polygons remain active. Total callback: " + elapsedMillis(started) + " ms.");
        }
        catch (Exception failure)
        {
            Journeymap.getLogger().warn(
                    "[JMOverlayProfiler] Repeated resource-polygon creation failed with {} overlays active.",
                    resourcePolygons.size(), failure);
            message("Repeated creation failed with " + resourcePolygons.size()
                    + " polygons active. Clear the scenario before retrying.");
        }
    }

    /**
     * Uses the reload fixture texture instead of BUTTON_ICON; the fixture is checked again here
     * because the button may have been built while it was still usable.
     */
    private void createReloadResourcePolygons(final IThemeButton button)
    {
        IClientAPI clientApi = api;
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (clientApi == null || player == null)
        {
            message("Join a world before creating the reload scenario.");
            return;
        }
        if (player.field_71093_bK != 0)
        {
            message("The reload scenario must be created in the Overworld.");
            return;
        }
        if (hasActiveScenario())
        {
            message("Clear the current profiling scenario before creating another one.");
            return;
        }

        BlockPos playerPosition = new BlockPos(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        ChunkCoordIntPair origin = new ChunkCoordIntPair(
                Math.floorDiv(playerPosition.getX(), CHUNK_SIZE),
                Math.floorDiv(playerPosition.getZ(), CHUNK_SIZE));
        long started = System.nanoTime();
        try
        {
            // A false return means the fixture check failed at click time and nothing was created
            // or shown.
            if (!createReloadResourcePolygonScenario(clientApi, 0, origin, playerPosition.getY()))
            {
                message("The reload fixture is no longer available or reloadable. Restore the resource pack and reopen the fullscreen map.");
                return;
            }
            message("Created " + resourcePolygons.size() + " reload-fixture polygons in " +
                    elapsedMillis(started) + " ms. Use Day map type and zoom 4098.");
        }
        catch (Exception failure)
        {
            Journeymap.getLogger().warn(
                    "[JMOverlayProfiler] Reload-fixture creation stopped after {} overlays.",
                    resourcePolygons.size(), failure);
            message("Creation failed after " + resourcePolygons.size()
                    + " polygons. Clear the partial scenario before retrying.");
        }
    }

    /**
     * Like the native clear, but there is no image to drop; the count is read first because
     * clearing empties the list.
     */
    private void clearResourcePolygons(final IThemeButton button)
    {
        IClientAPI clientApi = api;
        if (clientApi == null)
        {
            return;
        }
        int count = resourcePolygons.size();
        long started = System.nanoTime();
        RuntimeException failure = clearResourcePolygonScenario(clientApi);
        if (failure == null)
        {
            message("Cleared " + count + " resource-backed polygons in " + elapsedMillis(started) + " ms.");
        }
        else
        {
            Journeymap.getLogger().warn("[JMOverlayProfiler] Errors occurred while clearing the resource-polygon scenario.", failure);
            message("Cleared local profiling state after one or more removal errors. See the log.");
        }
    }

    /**
     * Marker origin is the player's block position itself, not a chunk corner, so markers start at
     * the player's block and step one block per column and row.
     */
    private void createResourceMarkers(final IThemeButton button)
    {
        IClientAPI clientApi = api;
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (clientApi == null || player == null)
        {
            message("Join a world before creating the marker profiling scenario.");
            return;
        }
        if (player.field_71093_bK != 0)
        {
            message("The marker scenario must be created in the Overworld.");
            return;
        }
        if (hasActiveScenario())
        {
            message("Clear the current profiling scenario before creating another one.");
            return;
        }

        long started = System.nanoTime();
        try
        {
            createResourceMarkerScenario(clientApi, 0,
                    new BlockPos(player.field_70165_t, player.field_70163_u, player.field_70161_v));
            message("Created " + resourceMarkers.size() + " resource-backed markers in " +
                    elapsedMillis(started) + " ms.");
        }
        catch (Exception failure)
        {
            Journeymap.getLogger().warn(
                    "[JMOverlayProfiler] Marker creation stopped after {} overlays.",
                    resourceMarkers.size(), failure);
            message("Creation failed after " + resourceMarkers.size()
                    + " markers. Clear the partial scenario before retrying.");
        }
    }

    /**
     * Validation and its messages happen in markerProfileApi; the profile reports failures inside
     * its result rather than throwing, so no try/catch is needed here.
     */
    private void profileResourceMarkerPositions(final IThemeButton button)
    {
        IClientAPI clientApi = markerProfileApi("profiling marker positions");
        if (clientApi == null)
        {
            return;
        }
        MarkerProfileResult result = profileResourceMarkerPositions(clientApi,
                MARKER_POSITION_PROFILE_ITERATIONS);
        reportMarkerProfile("position update", result);
    }

    private void profileResourceMarkerNoOp(final IThemeButton button)
    {
        IClientAPI clientApi = markerProfileApi("profiling marker no-ops");
        if (clientApi == null)
        {
            return;
        }
        MarkerProfileResult result = profileResourceMarkerNoOp(clientApi,
                MARKER_NO_OP_PROFILE_ITERATIONS);
        reportMarkerProfile("no-op", result);
    }

    private void profileResourceMarkerRecreation(final IThemeButton button)
    {
        IClientAPI clientApi = markerProfileApi("profiling marker recreation");
        if (clientApi == null)
        {
            return;
        }
        MarkerProfileResult result = profileResourceMarkerRecreation(clientApi,
                MARKER_RECREATION_PROFILE_ITERATIONS);
        reportMarkerProfile("remove/show-new", result);
    }

    /**
     * Returns null after messaging for each unmet condition; requiring exactly MARKER_COUNT
     * markers and the ready flag means a partial or failed scenario can only be cleared, not
     * profiled.
     */
    private @Nullable IClientAPI markerProfileApi(final String action)
    {
        IClientAPI clientApi = api;
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (clientApi == null || player == null)
        {
            message("Join a world before " + action + ".");
            return null;
        }
        if (player.field_71093_bK != 0)
        {
            message("The marker scenario must be profiled in the Overworld.");
            return null;
        }
        if (resourceMarkers.size() != MARKER_COUNT)
        {
            message("Create a complete marker scenario before " + action + ".");
            return null;
        }
        if (!resourceMarkerScenarioReady)
        {
            message("Clear and recreate the marker scenario after a profiling error.");
            return null;
        }
        return clientApi;
    }

    /**
     * The summary reports the counts reached before any failure; on failure the exception goes to
     * the log and the chat text asks for a clear.
     */
    private void reportMarkerProfile(final String name, final MarkerProfileResult result)
    {
        String summary = "Profiled " + result.completedIterations() + " " + name
                + " batches (" + result.showCount() + " show calls, "
                + result.removeCount() + " remove calls) in "
                + result.elapsedMillis() + " ms; " + resourceMarkers.size()
                + " markers remain managed.";
        if (result.failure() == null)
        {
            message(summary);
            return;
        }
        Journeymap.getLogger().warn(
                "[JMOverlayProfiler] Marker {} profile stopped with {} markers managed.",
                name, resourceMarkers.size(), result.failure());
        message(summary + " Profiling stopped after an operation failed; see the log and clear the scenario.");
    }

    /**
     * Unlike the polygon clears, markers whose removal failed stay listed, so pressing the button
     * again retries only those.
     */
    private void clearResourceMarkers(final IThemeButton button)
    {
        IClientAPI clientApi = api;
        if (clientApi == null)
        {
            return;
        }
        int count = resourceMarkers.size();
        long started = System.nanoTime();
        RuntimeException failure = clearResourceMarkerScenario(clientApi);
        if (failure == null)
        {
            message("Cleared " + count + " resource-backed markers in " +
                    elapsedMillis(started) + " ms.");
        }
        else
        {
            Journeymap.getLogger().warn(
                    "[JMOverlayProfiler] Errors occurred while clearing the marker scenario; {} markers remain.",
                    resourceMarkers.size(), failure);
            message("Marker cleanup left " + resourceMarkers.size()
                    + " entries for another attempt. See the log.");
        }
    }

    /**
     * Rejects a non-positive count and an existing scenario before any work, then times each
     * creation separately from the clear that follows it. With iterations = 3: create, clear,
     * create, clear, create, giving completedIterations 3, cleanup time summed over 2 clears and
     * 4000 polygons left active. A creation failure propagates with that batch's shown polygons
     * still tracked.
     */
    CreationProfileResult profileNativePolygonCreation(
            final IClientAPI clientApi, final int dimension, final ChunkCoordIntPair origin,
            final int blockY, final int iterations) throws Exception
    {
        if (iterations < 1)
        {
            throw new IllegalArgumentException("iterations must be positive.");
        }
        if (hasActiveScenario())
        {
            throw new IllegalStateException("A native-polygon scenario is already active.");
        }

        // Times accumulate in nanoseconds as long and are converted only when reported.
        long creationNanos = 0L;
        long cleanupNanos = 0L;
        int completedIterations = 0;
        for (int iteration = 0; iteration < iterations; iteration++)
        {
            long creationStarted = System.nanoTime();
            createNativePolygonScenario(clientApi, dimension, origin, blockY);
            creationNanos += System.nanoTime() - creationStarted;
            completedIterations++;

            // Keep only the final creation batch alive between measurements.
            if (iteration + 1 < iterations)
            {
                long cleanupStarted = System.nanoTime();
                RuntimeException cleanupFailure = clearNativePolygonScenario(clientApi);
                cleanupNanos += System.nanoTime() - cleanupStarted;
                if (cleanupFailure != null)
                {
                    // clearNativePolygonScenario has already emptied the list and dropped the
                    // image before this throw, so the caller sees the error with no native
                    // polygons tracked.
                    throw cleanupFailure;
                }
            }
        }
        return new CreationProfileResult(completedIterations, creationNanos, cleanupNanos);
    }

    /**
     * Same loop as the native profile, with clearResourcePolygonScenario between batches and the
     * final resource batch left active.
     */
    CreationProfileResult profileResourcePolygonCreation(
            final IClientAPI clientApi, final int dimension, final ChunkCoordIntPair origin,
            final int blockY, final int iterations) throws Exception
    {
        if (iterations < 1)
        {
            throw new IllegalArgumentException("iterations must be positive.");
        }
        if (hasActiveScenario())
        {
            throw new IllegalStateException("A profiling scenario is already active.");
        }

        long creationNanos = 0L;
        long cleanupNanos = 0L;
        int completedIterations = 0;
        for (int iteration = 0; iteration < iterations; iteration++)
        {
            long creationStarted = System.nanoTime();
            createResourcePolygonScenario(clientApi, dimension, origin, blockY);
            creationNanos += System.nanoTime() - creationStarted;
            completedIterations++;

            // Skipping the clear on the last pass leaves the final batch shown for the caller to
            // inspect or clear.
            if (iteration + 1 < iterations)
            {
                long cleanupStarted = System.nanoTime();
                RuntimeException cleanupFailure = clearResourcePolygonScenario(clientApi);
                cleanupNanos += System.nanoTime() - cleanupStarted;
                if (cleanupFailure != null)
                {
                    throw cleanupFailure;
                }
            }
        }
        return new CreationProfileResult(completedIterations, creationNanos, cleanupNanos);
    }

    /**
     * The image and origin are stored before the loop, so the scenario counts as active from the
     * first marker on; ready is set only after all 4000 markers are shown and listed.
     */
    void createResourceMarkerScenario(
            final IClientAPI clientApi, final int dimension, final BlockPos origin)
            throws Exception
    {
        if (hasActiveScenario())
        {
            throw new IllegalStateException("A profiling scenario is already active.");
        }

        resourceMarkerOrigin = Objects.requireNonNull(origin, "origin");
        // One MapImage is built per scenario and shared by every marker, and recreation later
        // reuses it through getIcon.
        resourceMarkerImage = new MapImage(BUTTON_ICON, TEXTURE_SIZE, TEXTURE_SIZE)
                .centerAnchors()
                .setBlur(false);
        resourceMarkersShifted = false;
        resourceMarkerScenarioReady = false;
        try
        {
            for (int row = 0; row < MARKER_ROWS; row++)
            {
                for (int column = 0; column < MARKER_COLUMNS; column++)
                {
                    MarkerOverlay marker = createResourceMarker(dimension,
                            markerPosition(origin, column, row, false), resourceMarkerImage);
                    // show runs before add, so a marker whose show throws is never tracked.
                    clientApi.show(marker);
                    resourceMarkers.add(marker);
                }
            }
            resourceMarkerScenarioReady = true;
        }
        catch (Exception failure)
        {
            // With no marker added the image and origin are dropped, so a new scenario can start
            // at once; otherwise they stay, keeping hasActiveScenario true and ready false until a
            // clear.
            if (resourceMarkers.isEmpty())
            {
                resetResourceMarkerState();
            }
            throw failure;
        }
    }

    /**
     * Each iteration moves every marker to the opposite shift and shows it again; 5000 is even, so
     * a complete run leaves the markers back in their starting shift.
     */
    MarkerProfileResult profileResourceMarkerPositions(
            final IClientAPI clientApi, final int iterations)
    {
        requireCompleteMarkerScenario(iterations);
        long started = System.nanoTime();
        int showCount = 0;
        int completedIterations = 0;
        for (int iteration = 0; iteration < iterations; iteration++)
        {
            // The target comes from the shared flag, which changes only after a whole pass, so a
            // failed pass leaves earlier markers moved while the flag still names the old
            // position.
            boolean shifted = !resourceMarkersShifted;
            for (int index = 0; index < resourceMarkers.size(); index++)
            {
                MarkerOverlay marker = resourceMarkers.get(index);
                try
                {
                    // For origin (100, 64, 200) and index 85 the cell is column 5, row 1, so the
                    // point is (105, 64, 201) unshifted or (106, 64, 201) shifted.
                    marker.setPoint(markerPosition(index, shifted));
                    // Counted after setPoint succeeds and before show, so a failing show is
                    // counted but a failing setPoint is not.
                    showCount++;
                    clientApi.show(marker);
                }
                catch (Exception operationFailure)
                {
                    // Any failure makes the scenario unusable for further profiling until it is
                    // cleared and recreated.
                    resourceMarkerScenarioReady = false;
                    return new MarkerProfileResult(completedIterations, showCount, 0,
                            System.nanoTime() - started, operationFailure);
                }
            }
            resourceMarkersShifted = shifted;
            completedIterations++;
        }
        return new MarkerProfileResult(completedIterations, showCount, 0,
                System.nanoTime() - started, null);
    }

    /**
     * Shows each marker again without changing it, so the time measures repeated show calls on
     * unchanged overlays.
     */
    MarkerProfileResult profileResourceMarkerNoOp(
            final IClientAPI clientApi, final int iterations)
    {
        requireCompleteMarkerScenario(iterations);
        long started = System.nanoTime();
        int showCount = 0;
        int completedIterations = 0;
        for (int iteration = 0; iteration < iterations; iteration++)
        {
            for (MarkerOverlay marker : resourceMarkers)
            {
                // Incremented before the call, so a show that throws is still counted.
                showCount++;
                try
                {
                    clientApi.show(marker);
                }
                catch (Exception showFailure)
                {
                    resourceMarkerScenarioReady = false;
                    return new MarkerProfileResult(completedIterations, showCount, 0,
                            System.nanoTime() - started, showFailure);
                }
            }
            completedIterations++;
        }
        return new MarkerProfileResult(completedIterations, showCount, 0,
                System.nanoTime() - started, null);
    }

    /**
     * Each marker is removed and replaced with a new overlay with the same dimension, point and
     * icon, and the list is rebuilt in the same order. On a failed remove at index 10 the list
     * keeps 10 replacements, marker 10 and the 3989 untouched ones (4000). On a failed create or
     * show at index 10 it keeps 10 replacements and 3989 untouched (3999). Both cases clear ready.
     */
    MarkerProfileResult profileResourceMarkerRecreation(
            final IClientAPI clientApi, final int iterations)
    {
        requireCompleteMarkerScenario(iterations);
        long started = System.nanoTime();
        int showCount = 0;
        int removeCount = 0;
        int completedIterations = 0;
        for (int iteration = 0; iteration < iterations; iteration++)
        {
            // Iterating a copy lets resourceMarkers stay unchanged until the pass finishes or
            // fails, when it is replaced in one step.
            List<MarkerOverlay> current = new ArrayList<>(resourceMarkers);
            List<MarkerOverlay> next = new ArrayList<>(current.size());
            for (int index = 0; index < current.size(); index++)
            {
                MarkerOverlay marker = current.get(index);
                // Counted before the call, so a remove that throws is included in removeCount.
                removeCount++;
                try
                {
                    clientApi.remove(marker);
                }
                catch (RuntimeException removeFailure)
                {
                    // The marker whose removal failed is kept because it may still be shown,
                    // followed by every marker not yet reached.
                    next.add(marker);
                    next.addAll(current.subList(index + 1, current.size()));
                    resourceMarkers.clear();
                    resourceMarkers.addAll(next);
                    resourceMarkerScenarioReady = false;
                    return new MarkerProfileResult(completedIterations, showCount, removeCount,
                            System.nanoTime() - started, removeFailure);
                }

                try
                {
                    MarkerOverlay replacement = createResourceMarker(
                            marker.getDimension(), marker.getPoint(), marker.getIcon());
                    // A replacement is counted before its show, so a failing show is counted but
                    // the replacement is not added to next.
                    showCount++;
                    clientApi.show(replacement);
                    next.add(replacement);
                }
                catch (Exception operationFailure)
                {
                    // The old overlay has already been removed, so only the untouched markers are kept.
                    next.addAll(current.subList(index + 1, current.size()));
                    resourceMarkers.clear();
                    resourceMarkers.addAll(next);
                    resourceMarkerScenarioReady = false;
                    return new MarkerProfileResult(completedIterations, showCount, removeCount,
                            System.nanoTime() - started, operationFailure);
                }
            }
            resourceMarkers.clear();
            resourceMarkers.addAll(next);
            completedIterations++;
        }
        return new MarkerProfileResult(completedIterations, showCount, removeCount,
                System.nanoTime() - started, null);
    }

    /**
     * ready drops first so no profile can run on a half-cleared grid; every marker is tried,
     * failures are merged into one exception, and only markers whose removal failed remain. The
     * image, origin and shift flag are reset only when the list ends up empty, so a partial clear
     * keeps the scenario active for a retry.
     */
    @Nullable RuntimeException clearResourceMarkerScenario(final IClientAPI clientApi)
    {
        resourceMarkerScenarioReady = false;
        RuntimeException failure = null;
        List<MarkerOverlay> remaining = new ArrayList<>();
        for (MarkerOverlay marker : resourceMarkers)
        {
            try
            {
                clientApi.remove(marker);
            }
            catch (RuntimeException removeFailure)
            {
                failure = mergeFailure(failure, removeFailure);
                remaining.add(marker);
            }
        }
        resourceMarkers.clear();
        resourceMarkers.addAll(remaining);
        if (resourceMarkers.isEmpty())
        {
            resetResourceMarkerState();
        }
        return failure;
    }

    /**
     * The exception-throwing counterpart of markerProfileApi for direct callers of the profile
     * methods; it also requires the image and origin that markerPosition and recreation depend on.
     */
    private void requireCompleteMarkerScenario(final int iterations)
    {
        if (iterations < 1)
        {
            throw new IllegalArgumentException("iterations must be positive.");
        }
        if (resourceMarkers.size() != MARKER_COUNT || resourceMarkerImage == null ||
                resourceMarkerOrigin == null || !resourceMarkerScenarioReady)
        {
            throw new IllegalStateException("A complete marker scenario must be active.");
        }
    }

    /**
     * Runs only on MAPPING_STOPPED with an active scenario. All three clears run even if an
     * earlier one failed, and their failures are merged into one logged exception; nothing is
     * rethrown into the event system.
     */
    private void onMappingEvent(final MappingEvent event)
    {
        IClientAPI clientApi = api;
        if (event.getStage() != MappingEvent.Stage.MAPPING_STOPPED ||
                clientApi == null || !hasActiveScenario())
        {
            return;
        }

        RuntimeException failure = clearNativePolygonScenario(clientApi);
        RuntimeException resourceFailure = clearResourcePolygonScenario(clientApi);
        if (resourceFailure != null)
        {
            // mergeFailure returns resourceFailure itself when the native clear reported none.
            failure = mergeFailure(failure, resourceFailure);
        }
        RuntimeException markerFailure = clearResourceMarkerScenario(clientApi);
        if (markerFailure != null)
        {
            failure = mergeFailure(failure, markerFailure);
        }
        if (failure != null)
        {
            Journeymap.getLogger().warn(
                    "[JMOverlayProfiler] Errors occurred while clearing the scenario on mapping stop.", failure);
        }
    }

    /**
     * The image is stored before any polygon exists, so the scenario is active from the start and
     * every polygon of the batch shares that single image object.
     */
    void createNativePolygonScenario(
            final IClientAPI clientApi, final int dimension, final ChunkCoordIntPair origin,
            final int blockY) throws Exception
    {
        if (hasActiveScenario())
        {
            throw new IllegalStateException("A native-polygon scenario is already active.");
        }

        BufferedImage source = Objects.requireNonNull(imageFactory.get(), "imageFactory returned null");
        this.sharedNativeImage = source;
        try
        {
            for (int row = 0; row < POLYGON_ROWS; row++)
            {
                for (int column = 0; column < POLYGON_COLUMNS; column++)
                {
                    PolygonOverlay polygon = createPolygon(dimension, origin, blockY, column, row, source);
                    // show runs before add, so a polygon whose show throws is not tracked.
                    clientApi.show(polygon);
                    nativePolygons.add(polygon);
                }
            }
        }
        catch (Exception failure)
        {
            // The image is dropped only when no polygon was added; a failure while dropping it is
            // attached as suppressed so the original creation failure is still the one thrown.
            if (nativePolygons.isEmpty())
            {
                try
                {
                    closeSharedNativeImage();
                }
                catch (RuntimeException closeFailure)
                {
                    failure.addSuppressed(closeFailure);
                }
            }
            throw failure;
        }
    }

    /**
     * Delegates with BUTTON_ICON as the image location.
     */
    void createResourcePolygonScenario(
            final IClientAPI clientApi, final int dimension, final ChunkCoordIntPair origin,
            final int blockY) throws Exception
    {
        createResourcePolygonScenario(clientApi, dimension, origin, blockY, BUTTON_ICON);
    }

    /**
     * Returns false with no side effects when the fixture check fails and true after a full batch;
     * creation exceptions propagate unchanged.
     */
    boolean createReloadResourcePolygonScenario(
            final IClientAPI clientApi, final int dimension, final ChunkCoordIntPair origin,
            final int blockY) throws Exception
    {
        if (!reloadFixtureAvailable.getAsBoolean())
        {
            return false;
        }
        createResourcePolygonScenario(clientApi, dimension, origin, blockY, RELOAD_FIXTURE_TEXTURE);
        return true;
    }

    /**
     * There is no cleanup on failure here: polygons shown before the exception stay listed and
     * keep the scenario active.
     */
    private void createResourcePolygonScenario(
            final IClientAPI clientApi, final int dimension, final ChunkCoordIntPair origin,
            final int blockY, final ResourceLocation imageLocation) throws Exception
    {
        if (hasActiveScenario())
        {
            throw new IllegalStateException("A profiling scenario is already active.");
        }

        for (int row = 0; row < POLYGON_ROWS; row++)
        {
            for (int column = 0; column < POLYGON_COLUMNS; column++)
            {
                PolygonOverlay polygon = createResourcePolygon(
                        dimension, origin, blockY, column, row, imageLocation);
                clientApi.show(polygon);
                resourcePolygons.add(polygon);
            }
        }
    }

    /**
     * Every removal is attempted and errors are merged, then the list is emptied regardless, so
     * polygons whose removal failed are no longer tracked; the image is dropped last, and a
     * failure there is merged too.
     */
    @Nullable RuntimeException clearNativePolygonScenario(final IClientAPI clientApi)
    {
        RuntimeException failure = null;
        for (PolygonOverlay polygon : nativePolygons)
        {
            try
            {
                clientApi.remove(polygon);
            }
            catch (RuntimeException removeFailure)
            {
                failure = mergeFailure(failure, removeFailure);
            }
        }
        nativePolygons.clear();
        try
        {
            closeSharedNativeImage();
        }
        catch (RuntimeException closeFailure)
        {
            failure = mergeFailure(failure, closeFailure);
        }
        return failure;
    }

    /**
     * Same as the native clear without the image step; the list is emptied whether or not the
     * removals succeed.
     */
    @Nullable RuntimeException clearResourcePolygonScenario(final IClientAPI clientApi)
    {
        RuntimeException failure = null;
        for (PolygonOverlay polygon : resourcePolygons)
        {
            try
            {
                clientApi.remove(polygon);
            }
            catch (RuntimeException removeFailure)
            {
                failure = mergeFailure(failure, removeFailure);
            }
        }
        resourcePolygons.clear();
        return failure;
    }

    int getNativePolygonCount()
    {
        return nativePolygons.size();
    }

    int getResourcePolygonCount()
    {
        return resourcePolygons.size();
    }

    int getResourceMarkerCount()
    {
        return resourceMarkers.size();
    }

    /**
     * Index order follows the grid encoding described on resourceMarkers; an index outside 0 to
     * size - 1 throws from List.get.
     */
    MarkerOverlay getResourceMarker(final int index)
    {
        return resourceMarkers.get(index);
    }

    boolean areResourceMarkersShifted()
    {
        return resourceMarkersShifted;
    }

    /**
     * Evaluates the supplier on every call, so the answer can change between calls.
     */
    boolean isReloadFixtureAvailableForDisplay()
    {
        return reloadFixtureAvailable.getAsBoolean();
    }

    @Nullable BufferedImage getSharedNativeImage()
    {
        return sharedNativeImage;
    }

    /**
     * Any single condition makes a scenario active; e.g. a marker creation that failed after three
     * markers leaves both the list non-empty and the image set.
     */
    private boolean hasActiveScenario()
    {
        return sharedNativeImage != null || !nativePolygons.isEmpty() ||
                !resourcePolygons.isEmpty() || !resourceMarkers.isEmpty() ||
                resourceMarkerImage != null;
    }

    /**
     * Returns the marker fields to their pre-creation values; callers invoke it only once
     * resourceMarkers is empty.
     */
    private void resetResourceMarkerState()
    {
        resourceMarkerImage = null;
        resourceMarkerOrigin = null;
        resourceMarkersShifted = false;
        resourceMarkerScenarioReady = false;
    }

    /**
     * Dropping the field reference is all this step does; callers still wrap it in try/catch and
     * merge any failure.
     */
    private void closeSharedNativeImage()
    {
        sharedNativeImage = null;
    }

    /**
     * Needs the origin stored at creation and throws NullPointerException without it; e.g. index
     * 4001 maps to column 1, row 50.
     */
    private BlockPos markerPosition(final int index, final boolean shifted)
    {
        BlockPos origin = Objects.requireNonNull(resourceMarkerOrigin, "resourceMarkerOrigin");
        int column = index % MARKER_COLUMNS;
        int row = index / MARKER_COLUMNS;
        return markerPosition(origin, column, row, shifted);
    }

    /**
     * The shift adds one block on X only; Y stays at the origin's Y for every marker.
     */
    private static BlockPos markerPosition(
            final BlockPos origin, final int column, final int row, final boolean shifted)
    {
        return new BlockPos(origin.getX() + column + (shifted ? 1 : 0), origin.getY(),
                origin.getZ() + row);
    }

    /**
     * Each marker carries MOD_ID, the given point and image; the dimension is set after
     * construction.
     */
    private static MarkerOverlay createResourceMarker(
            final int dimension, final BlockPos point, final MapImage image)
    {
        MarkerOverlay marker = new MarkerOverlay(MOD_ID, point, image);
        marker.setDimension(dimension);
        return marker;
    }

    /**
     * With origin chunk (-1, 2), column 3 and row 0: minX = (-1 + 3) × 16 = 32, minZ = (2 + 0) ×
     * 16 = 32, maxX = 48, maxZ = 48. The four corners run (max, max), (max, min), (min, min),
     * (min, max), all at blockY. Fill and stroke share one colour value; the shared BufferedImage
     * is set as the shape image.
     */
    private static PolygonOverlay createPolygon(
            final int dimension, final ChunkCoordIntPair origin, final int blockY,
            final int column, final int row, final BufferedImage source)
    {
        int minX = (origin.field_77276_a + column) * CHUNK_SIZE;
        int minZ = (origin.field_77275_b + row) * CHUNK_SIZE;
        int maxX = minX + CHUNK_SIZE;
        int maxZ = minZ + CHUNK_SIZE;
        MapPolygon area = new MapPolygon(new BlockPos(maxX, blockY, maxZ),
                new BlockPos(maxX, blockY, minZ), new BlockPos(minX, blockY, minZ),
                new BlockPos(minX, blockY, maxZ));
        ShapeProperties shape = new ShapeProperties()
                .setImage(source)
                .setFillColor(0xffffff)
                .setFillOpacity(1f)
                .setStrokeColor(0xffffff)
                .setStrokeOpacity(0.25f)
                .setStrokeWidth(1f);
        return new PolygonOverlay(MOD_ID, dimension, shape, area);
    }

    /**
     * Same geometry and styling as createPolygon, but the shape refers to the image by resource
     * location instead of holding a BufferedImage.
     */
    private static PolygonOverlay createResourcePolygon(
            final int dimension, final ChunkCoordIntPair origin, final int blockY,
            final int column, final int row, final ResourceLocation imageLocation)
    {
        int minX = (origin.field_77276_a + column) * CHUNK_SIZE;
        int minZ = (origin.field_77275_b + row) * CHUNK_SIZE;
        int maxX = minX + CHUNK_SIZE;
        int maxZ = minZ + CHUNK_SIZE;
        MapPolygon area = new MapPolygon(new BlockPos(maxX, blockY, maxZ),
                new BlockPos(maxX, blockY, minZ), new BlockPos(minX, blockY, minZ),
                new BlockPos(minX, blockY, maxZ));
        ShapeProperties shape = new ShapeProperties()
                .setImageLocation(imageLocation)
                .setFillColor(0xffffff)
                .setFillOpacity(1f)
                .setStrokeColor(0xffffff)
                .setStrokeOpacity(0.25f)
                .setStrokeWidth(1f);
        return new PolygonOverlay(MOD_ID, dimension, shape, area);
    }

    /**
     * If the resource lookup throws IOException the fixture counts as absent and false is returned
     * without querying textures; otherwise the registered texture for the location is fetched and
     * judged by the overload.
     */
    private static boolean isReloadFixtureUsable()
    {
        Minecraft minecraft = Minecraft.func_71410_x();
        boolean resourcePresent;
        try
        {
            minecraft.func_110442_L().func_110536_a(RELOAD_FIXTURE_TEXTURE);
            resourcePresent = true;
        }
        catch (IOException missing)
        {
            resourcePresent = false;
        }
        if (!resourcePresent)
        {
            return false;
        }

        ITextureObject registeredTexture = minecraft.func_110434_K()
                .func_110581_b(RELOAD_FIXTURE_TEXTURE);
        return isReloadFixtureUsable(true, registeredTexture);
    }

    /**
     * Resource missing gives false; present with nothing registered gives true; present and
     * registered as SimpleTexture or any subclass of it gives true; any other texture type gives
     * false.
     */
    static boolean isReloadFixtureUsable(
            final boolean resourcePresent,
            final @Nullable ITextureObject registeredTexture)
    {
        // The fixture counts as usable only while it is unregistered or backed by a SimpleTexture.
        return resourcePresent && (registeredTexture == null ||
                registeredTexture instanceof SimpleTexture);
    }

    /**
     * Returns a new 16 by 16 ARGB image on every call, filled with two alternating colours in 4 by
     * 4 blocks.
     */
    private static BufferedImage createSharedNativeImage()
    {
        BufferedImage image = new BufferedImage(
                TEXTURE_SIZE, TEXTURE_SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < TEXTURE_SIZE; y++)
        {
            for (int x = 0; x < TEXTURE_SIZE; x++)
            {
                // Pixel (5, 2) lies in block (1, 0), sum 1, odd, so it gets the second colour;
                // pixel (9, 1) lies in block (2, 0), sum 2, even, so it gets the first.
                boolean alternate = ((x / 4) + (y / 4)) % 2 == 0;
                image.setRGB(x, y, alternate ? 0xffff8c2d : 0xff5b310c);
            }
        }
        return image;
    }

    /**
     * The first failure carries all later ones as suppressed; the identity check stops an
     * exception from being added to itself, which Throwable.addSuppressed rejects with
     * IllegalArgumentException.
     */
    private static RuntimeException mergeFailure(
            final @Nullable RuntimeException first, final RuntimeException next)
    {
        if (first == null)
        {
            return next;
        }
        if (first != next)
        {
            first.addSuppressed(next);
        }
        return first;
    }

    /**
     * Integer division truncates, so 1,999,999 ns reports as 1 ms.
     */
    private static long elapsedMillis(final long started)
    {
        return (System.nanoTime() - started) / 1_000_000L;
    }

    /**
     * Holds the result of a creation profile; equality and hash cover the three stored fields,
     * while showCount and the millisecond values are derived from them.
     */
    static final class CreationProfileResult
    {
        private final int completedIterations;
        private final long creationNanos;
        private final long cleanupNanos;

        CreationProfileResult(
                final int completedIterations, final long creationNanos,
                final long cleanupNanos)
        {
            this.completedIterations = completedIterations;
            this.creationNanos = creationNanos;
            this.cleanupNanos = cleanupNanos;
        }

        int completedIterations()
        {
            return completedIterations;
        }

        long creationNanos()
        {
            return creationNanos;
        }

        long cleanupNanos()
        {
            return cleanupNanos;
        }

        /**
         * Assumes every completed batch showed POLYGON_COUNT polygons, e.g. 20 batches gives
         * 80,000.
         */
        int showCount()
        {
            return completedIterations * POLYGON_COUNT;
        }

        /**
         * Millisecond values truncate, like elapsedMillis.
         */
        long creationMillis()
        {
            return creationNanos / 1_000_000L;
        }

        long cleanupMillis()
        {
            return cleanupNanos / 1_000_000L;
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof CreationProfileResult))
            {
                return false;
            }
            CreationProfileResult that = (CreationProfileResult) o;
            return completedIterations == that.completedIterations &&
                    creationNanos == that.creationNanos &&
                    cleanupNanos == that.cleanupNanos;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(completedIterations, creationNanos, cleanupNanos);
        }

        @Override
        public String toString()
        {
            return "CreationProfileResult[completedIterations=" + completedIterations +
                    ", creationNanos=" + creationNanos +
                    ", cleanupNanos=" + cleanupNanos + "]";
        }
    }

    /**
     * Holds the result of a marker profile; failure is null after a complete run and otherwise
     * holds the exception that stopped it.
     */
    static final class MarkerProfileResult
    {
        private final int completedIterations;
        private final int showCount;
        private final int removeCount;
        private final long elapsedNanos;
        private final @Nullable Exception failure;

        MarkerProfileResult(final int completedIterations, final int showCount,
                            final int removeCount, final long elapsedNanos,
                            final @Nullable Exception failure)
        {
            this.completedIterations = completedIterations;
            this.showCount = showCount;
            this.removeCount = removeCount;
            this.elapsedNanos = elapsedNanos;
            this.failure = failure;
        }

        int completedIterations()
        {
            return completedIterations;
        }

        int showCount()
        {
            return showCount;
        }

        int removeCount()
        {
            return removeCount;
        }

        long elapsedNanos()
        {
            return elapsedNanos;
        }

        @Nullable Exception failure()
        {
            return failure;
        }

        long elapsedMillis()
        {
            return elapsedNanos / 1_000_000L;
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof MarkerProfileResult))
            {
                return false;
            }
            MarkerProfileResult that = (MarkerProfileResult) o;
            // Throwable does not override equals, so two results match on failure only when both
            // hold the same exception instance or both hold null.
            return completedIterations == that.completedIterations &&
                    showCount == that.showCount &&
                    removeCount == that.removeCount &&
                    elapsedNanos == that.elapsedNanos &&
                    Objects.equals(failure, that.failure);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(completedIterations, showCount, removeCount,
                    elapsedNanos, failure);
        }

        @Override
        public String toString()
        {
            return "MarkerProfileResult[completedIterations=" + completedIterations +
                    ", showCount=" + showCount +
                    ", removeCount=" + removeCount +
                    ", elapsedNanos=" + elapsedNanos +
                    ", failure=" + failure + "]";
        }
    }

    /**
     * Always logs; chat output needs a player, so messages sent without one appear only in the
     * log.
     */
    private static void message(final String text)
    {
        Journeymap.getLogger().info("[JMOverlayProfiler] {}", text);
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (player != null)
        {
            player.func_145747_a(new ChatComponentText("[JMOverlayProfiler] " + text));
        }
    }
}
