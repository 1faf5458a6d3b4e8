/*
 * When the dev-plugin switch is on, registers fullscreen-map theme buttons that place test
 * overlays or waypoints around the player and explain in chat what to look at. initialize stores
 * the client API and subscribes onAddonButtons, which binds four buttons to placement methods.
 * Placement methods read the player's position and dimension, build markers from small generated
 * images or polygons from chunk bounds, and hand them to the shared show helper. References are
 * kept in fields or lists so the next press removes or reuses the previous set. Several handlers
 * pass a key to accept, which drops a repeat press arriving within 200 ms, and all feedback goes
 * through msg.
 */
package journeymap.api.plugins;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import journeymap.api.common.PluginHelper;
import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.IOverlayListener;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.event.FullscreenDisplayEvent;
import journeymap.api.v2.client.fullscreen.IThemeButton;
import journeymap.api.v2.client.fullscreen.ModPopupMenu;
import journeymap.api.v2.client.fullscreen.ThemeButtonDisplay;
import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.FullscreenEventRegistry;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.common.Journeymap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ResourceLocation;

/**
 * DEV-ONLY (see {@link IDevOnlyPlugin}). Scratch harness for manually verifying JourneyMap API bug
 * fixes against live map data. Does nothing unless {@link PluginHelper#isDevPluginEnabled()} is true.
 * <p>
 * Each fullscreen debug button places markers, polygons or waypoints around the player and reports
 * in chat what to look for.
 */
@JourneyMapPlugin(apiVersion = "2.0.0")
public class DebugVerificationPlugin implements IClientPlugin, IDevOnlyPlugin {
    /**
     * Used both as the id JourneyMap asks for and as the owner id of every overlay, waypoint and
     * event subscription created here.
     */
    public static final String MOD_ID = "journeymap_debug";

    /**
     * One shared icon resource for all four debug buttons.
     */
    private static final ResourceLocation BUTTON_ICON =
            new ResourceLocation("journeymap", "ui/img/ico/day.png");

    /**
     * Set only in initialize when the dev switch is on; handlers call it without a null check, so
     * they rely on initialize having stored it first.
     */
    private IClientAPI api;

    // double-click counter (one click must increment by exactly 1)
    private int doubleClickCount;

    // stale listener
    private MarkerOverlay staleHoverMarker;

    // tooltip at zoomed-out
    private MarkerOverlay zoomMarker;

    // Atlas image
    private MarkerOverlay atlasMarker;

    // stale-by-identity cache
    private MarkerOverlay cacheMarker;
    /**
     * Counts presses on the cache marker: odd values draw red and even values green, starting at 1
     * (red) when the marker is created.
     */
    private int cacheVersion;

    // replace-overlay flicker
    private MarkerOverlay flickerMarker;
    /**
     * Grows by one per replacement and picks between two alternating colors by parity; it is never
     * reset.
     */
    private int flickerToggle;

    // minimap round-mask label clip
    private MarkerOverlay labelClipMarker;

    // waypoint delete-no-update
    private int waypointCount;

    // zoom-dependent drift: exact block-coord markers + waypoints
    private final List<MarkerOverlay> driftMarkers = new ArrayList<>();
    private int driftWaypointCount;


    // claim polygon grid
    private final List<PolygonOverlay> polygonGrid = new ArrayList<>();

    // late day/night overlay swap
    private final List<MarkerOverlay> lateMarkers = new ArrayList<>();

    // per-bug last-fire timestamps for button spam prevention
    private final Map<String, Long> lastFire = new HashMap<>();

    @Override
    public String getModId() {
        return MOD_ID;
    }

    @Override
    public void initialize(IClientAPI clientApi) {
        // With the dev switch off, api stays null and no button subscription is made.
        if (!PluginHelper.isDevPluginEnabled()) return;
        this.api = clientApi;
        // Subscribed under the mod id, with onAddonButtons as the callback for the add-on button
        // display event.
        FullscreenEventRegistry.ADDON_BUTTON_DISPLAY_EVENT.subscribe(MOD_ID, this::onAddonButtons);
        Journeymap.getLogger()
                .info("[JMDebug] Dev-only verification plugin active. Open the fullscreen map for the debug buttons.");
    }

    /**
     * Each button is bound by method reference to a handler that takes the pressed IThemeButton,
     * which the handlers ignore.
     */
    private void onAddonButtons(final FullscreenDisplayEvent.AddonButtonDisplayEvent event) {
        ThemeButtonDisplay display = event.getThemeButtonDisplay();

        display.addThemeButton("JMDbg 1128-P1 marker-clip", BUTTON_ICON, this::placeLabelClipMarker);
        display.addThemeButton("JMDbg 1128-P2 zoom-drift", BUTTON_ICON, this::placeDriftGrid);
        display.addThemeButton("JMDbg 1128-P3 poly-grid", BUTTON_ICON, this::placePolygonGrid);
        display.addThemeButton("JMDbg 1128-P4 late-overlays", BUTTON_ICON, this::placeLateOverlays);
    }


    /**
     * Spam guard: ignores a repeat press of the same button within 200 ms.
     */
    private boolean accept(String key) {
        long now = System.currentTimeMillis();
        // Keys are free-form strings chosen per handler; a key never seen before yields null and
        // is always accepted.
        Long prev = lastFire.get(key);
        // Example: presses at 1000 ms and 1150 ms under one key, the second sees 150 < 200 and
        // returns false without updating the map, so the window runs from the last accepted press,
        // not the last attempt.
        if (prev != null && now - prev < 200) return false;
        lastFire.put(key, now);
        return true;
    }


    // ===== double toggle-callback ======================================================
    // Fixed (one event per click) = exactly one +1 per click. Bug present = +2 per click.
    private void countClick(IThemeButton button) {
        // There is no accept guard here, so every invocation counts and the running total is what
        // the chat message reports.
        doubleClickCount++;
        msg("#1 action fired; total=" + doubleClickCount + " (one click => +1 when fixed, +2 while bug present).");
    }

    // ===== stale hover listener ========================================================
    private void toggleStaleHoverMarker(IThemeButton button) {
        if (!accept("2")) return;
        // The handler toggles: a non-null field means the marker is up and this press removes it;
        // null means place a new one.
        if (staleHoverMarker != null) {
            api.remove(staleHoverMarker);
            // Clearing the field makes the next press place a fresh marker with a fresh listener
            // rather than try to remove again.
            staleHoverMarker = null;
            msg("#2 marker REMOVED. Now hover/click its old spot. Any '#2 listener' log = bug present (fixed = silence).");
            return;
        }
        BlockPos pos = playerPos();
        if (pos == null) return;
        MarkerOverlay marker = new MarkerOverlay(MOD_ID, pos, markerIcon(0x33AAFF));
        marker.setDimension(dimension());
        marker.setLabel("#2 hover me");
        marker.setTitle("#2 hover me");
        // Each callback only logs or messages, so the tester can see in the log or chat whether it
        // still fires once the marker has been removed.
        marker.setOverlayListener(new IOverlayListener() {
            @Override
            public void onMouseMove(UIState mapState, Point2D.Double mousePosition, BlockPos blockPosition) {
                Journeymap.getLogger().info("[JMDebug] #2 listener onMouseMove (should stop after removal)");
            }

            @Override
            public boolean onMouseClick(UIState mapState, Point2D.Double mousePosition, BlockPos blockPosition, int mouseButton, boolean doubleClick) {
                msg("#2 listener onMouseClick fired - if this happens AFTER you removed the marker, bug is present.");
                return true;
            }

            @Override
            public void onOverlayMenuPopup(UIState mapState, Point2D.Double mousePosition, BlockPos blockPosition, ModPopupMenu modPopupMenu) {
                msg("#2 listener onOverlayMenuPopup fired - post-removal = bug present.");
            }
        });
        show(marker);
        // Stored after show even if show reported a failure, because show catches the exception
        // instead of rethrowing.
        staleHoverMarker = marker;
        msg("#2 marker shown at your position with a listener. Hover it to confirm it logs, then click #2 again to remove.");
    }

    // ===== tooltip render at zoomed-out ================================================
    // An overlay's hover title should show at any zoom; zoom gates only the label
    // (gated by textProperties.getMinZoom).
    private void placeZoomTooltipMarker(IThemeButton button) {
        if (!accept("3")) return;
        BlockPos pos = playerPos();
        if (pos == null) return;
        // The previous marker is removed before a new one replaces it, so at most one zoom marker
        // exists.
        if (zoomMarker != null) api.remove(zoomMarker);
        MarkerOverlay marker = new MarkerOverlay(MOD_ID, pos, markerIcon(0xFFCC33));
        marker.setDimension(dimension());
        marker.setLabel("#3 label (zoomed-in only)");
        marker.setTitle("#3 hover title (should show at ANY zoom)");
        // Only the label's minimum zoom is set; the title is left ungated, which is the difference
        // the chat text asks the tester to compare.
        marker.getTextProperties().setMinZoom(16384);
        show(marker);
        zoomMarker = marker;
        msg("#3 marker shown. Zoom OUT and hover the icon: the hover title should appear. " +
                "No tooltip when zoomed out = bug present.");
    }

    // ===== block atlas image ===========================================================
    private void placeAtlasMarker(IThemeButton button) {
        if (!accept("4")) return;
        BlockPos pos = playerPos();
        if (pos == null) return;
        // The previous atlas marker is removed first so repeated presses keep a single one at the
        // newest position.
        if (atlasMarker != null) api.remove(atlasMarker);
        // TextureMap.field_110575_b is the block atlas.
        MapImage icon = new MapImage(TextureMap.field_110575_b, 0, 0, 64, 64, 0xFFFFFF, 1.0f);
        // Centering the anchors puts the middle of the cropped image, rather than a corner, on the
        // marker position.
        icon.centerAnchors();
        MarkerOverlay marker = new MarkerOverlay(MOD_ID, pos, icon);
        marker.setDimension(dimension());
        marker.setLabel("#4 atlas image");
        show(marker);
        atlasMarker = marker;
        msg("#4 marker shown at your position (a 64x64 crop of the block atlas). " +
                "Missing/blank icon = bug present.");
    }

    // ===== stale-by-identity cache (icon mutation, no re-add) ==========================
    private void mutateCacheMarker(IThemeButton button) {
        // The first press creates and shows the marker at version 1; every later press mutates
        // that same instance instead of building a new one.
        if (cacheMarker == null) {
            BlockPos pos = playerPos();
            if (pos == null) return;
            cacheVersion = 1;
            cacheMarker = new MarkerOverlay(MOD_ID, pos, markerIcon(0xFF3333));
            cacheMarker.setDimension(dimension());
            cacheMarker.setLabel("#5 v1 (red)");
            show(cacheMarker);
            msg("#5 marker shown as v1 (red). Click #5 again to mutate the SAME instance to v2 " +
                    "(green) and re-show.");
        } else {
            cacheVersion++;
            // Parity picks the color: v2 green, v3 red, v4 green, matching the tone word chosen on
            // the next line.
            int color = (cacheVersion % 2 == 0) ? 0x33FF33 : 0xFF3333;
            String tone = (cacheVersion % 2 == 0) ? "green" : "red";
            cacheMarker.setIcon(markerIcon(color));
            cacheMarker.setLabel("#5 v" + cacheVersion + " (" + tone + ")");
            // The same overlay object is passed to show again with no remove first, so the new
            // icon and label must come from the mutated instance.
            show(cacheMarker);
            msg("#5 mutated same instance to v" + cacheVersion + " (" + tone + ") + re-show. " +
                    "Still showing the old icon/label = bug present.");
        }
    }

    // ===== replace-overlay flicker =====================================================
    private void replaceFlickerMarker(IThemeButton button) {
        BlockPos pos = playerPos();
        if (pos == null) return;
        // Example: the first press makes flickerToggle 1, odd, so the marker uses 0xFF33AA; the
        // second makes it 2, even, so 0xAA33FF.
        flickerToggle++;
        int color = (flickerToggle % 2 == 0) ? 0xAA33FF : 0xFF33AA;
        MarkerOverlay fresh = new MarkerOverlay(MOD_ID, pos, markerIcon(color));
        fresh.setDimension(dimension());
        fresh.setLabel("#6 replace " + flickerToggle);
        show(fresh);
        // The new marker is shown before the old one is removed, so there is no moment with
        // neither registered; swapping these two steps would open a gap.
        if (flickerMarker != null) api.remove(flickerMarker);
        flickerMarker = fresh;
        msg("#6 replaced overlay (shown new, then removed old). Watch for a 1-frame gap/flicker " +
                "during the swap = bug present.");
    }

    // ===== marker clipped to the round minimap =========================================
    // The label is long so it spans enough horizontal area to cross the round minimap's edge.
    private void placeLabelClipMarker(IThemeButton button) {
        BlockPos pos = playerPos();
        if (pos == null) return;
        // Keeps one label-clip marker; each press re-places it at the player's current spot.
        if (labelClipMarker != null) api.remove(labelClipMarker);
        MarkerOverlay marker = new MarkerOverlay(MOD_ID, pos, markerIcon(0x66FF66));
        marker.setDimension(dimension());
        marker.setLabel("#7 LOOOONG-LABEL-OVERFLOW-TEST");
        // Shown on both the minimap and the fullscreen map.
        marker.setActiveUIs(Context.UI.Minimap, Context.UI.Fullscreen);
        show(marker);
        labelClipMarker = marker;
        msg("#7 marker shown on the minimap with a long label. Move so it sits near the round " +
                "minimap edge: label spilling past the mask = bug present.");
    }

    // ===== waypoint delete does not refresh the manager ================================
    // Creates a waypoint to delete by hand in the Waypoint Manager.
    private void addDeletableWaypoint(IThemeButton button) {
        BlockPos pos = playerPos();
        if (pos == null) return;
        // The counter makes each name unique within a session, such as JMDebug WP 1 then JMDebug
        // WP 2; it is never reset, so a deleted name is not reused.
        waypointCount++;
        String name = "JMDebug WP " + waypointCount;
        Waypoint waypoint = WaypointFactory.createWaypoint(MOD_ID, pos, name, dimension(), false);
        api.addWaypoint(MOD_ID, waypoint);
        msg("#9 created waypoint '" + name + "'. Open the Waypoint Manager (N), delete+confirm it, " +
                "and check if the row vanishes WITHOUT reopening. Row remains = bug present.");
    }

    // ===== zoom-dependent marker drift =================================================

    private void placeDriftGrid(IThemeButton button) {
        // Key C is distinct from the other handlers' keys, so their 200 ms windows don't block
        // each other.
        if (!accept("C")) return;

        BlockPos pos = playerPos();
        if (pos == null) return;

        // Only markers from the last press are removed; waypoints from earlier presses stay, which
        // is why the chat text asks for manual deletion in the manager.
        for (MarkerOverlay m : driftMarkers) api.remove(m);
        driftMarkers.clear();
        // d takes 32, 64, up to 256: eight steps, so each press adds 16 markers and 16 waypoints.
        for (int d = 32; d <= 256; d += 32) {
            // +X strip (red) and +Z strip (green), each crosshair at an EXACT block coordinate.
            addDriftMarker(pos.getX() + d, pos.getY(), pos.getZ(), 0xFF3333);
            addDriftMarker(pos.getX(), pos.getY(), pos.getZ() + d, 0x33FF33);
            // A waypoint on the same exact spot; its icon is the reference the crosshair should sit on.
            driftWaypointCount++;
            // Waypoint names carry the offset, so P2 X96 sits 96 blocks along +X from the player,
            // on the same block as the red crosshair for d = 96.
            api.addWaypoint(MOD_ID, WaypointFactory.createWaypoint(MOD_ID, new BlockPos(pos.getX() + d, pos.getY(), pos.getZ()), "P2 X" + d, dimension(), false));
            api.addWaypoint(MOD_ID, WaypointFactory.createWaypoint(MOD_ID, new BlockPos(pos.getX(), pos.getY(), pos.getZ() + d), "P2 Z" + d, dimension(), false));

        }
        msg("#1128-P2 placed crosshair markers + matching waypoints every 32 blocks out to 256 " +
                "along +X (red) and +Z (green). Zoom so a whole line is visible: the crosshairs " +
                "should form a STRAIGHT, EVENLY spaced line and each should sit exactly on its " +
                "waypoint icon. A gap that grows with distance (or bowing/uneven spacing) = " +
                "transform drift; markers dead-on their waypoints = no visible P2 (only the " +
                "sub-pixel halfBlock). Delete the 'P2 X/Z' waypoints in the manager afterwards.");
    }

    /**
     * Crosshair markers get an empty label and a title with the exact x and z, so hovering shows
     * which block each one is meant to mark; each is tracked for removal on the next press.
     */
    private void addDriftMarker(int x, int y, int z, int color) {
        MarkerOverlay marker = new MarkerOverlay(MOD_ID, new BlockPos(x, y, z), crosshairIcon(color));
        marker.setDimension(dimension());
        marker.setActiveUIs(Context.UI.Minimap, Context.UI.Fullscreen);
        marker.setLabel("");
        marker.setTitle("C " + x + "," + z);
        show(marker);
        driftMarkers.add(marker);
    }

    // ===== adjacent polygons vanish singly =============================================

    private void placePolygonGrid(IThemeButton button) {
        if (!accept("1128P3")) return;
        BlockPos pos = playerPos();
        if (pos == null) return;
        for (PolygonOverlay poly : polygonGrid) api.remove(poly);
        polygonGrid.clear();

        // Shifting right by 4 turns a block coordinate into its 16-block chunk index, and the
        // arithmetic shift floors negatives: x = -1 gives chunk -1, not 0.
        final int chunkX = pos.getX() >> 4;
        final int chunkZ = pos.getZ() >> 4;
        // Every polygon sits at Y 64 whatever the player's height, which the chat instructions
        // about climbing above or digging below rely on.
        final int y = 64;
        // dx and dz each span -2 to 2, giving 25 chunks centered on the player's chunk.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Example: chunk 3 with dx = -2 gives minX 16 and maxX 32, and maxX equals the
                // next chunk's minX, so neighbouring squares share edges.
                final int minX = ((chunkX + dx) << 4);
                final int minZ = ((chunkZ + dz) << 4);
                final int maxX = minX + 16;
                final int maxZ = minZ + 16;
                // One square polygon covering the whole chunk.
                final MapPolygon poly = new MapPolygon(new BlockPos(minX, y, maxZ), new BlockPos(maxX, y, maxZ), new BlockPos(maxX, y, minZ), new BlockPos(minX, y, minZ));
                final ShapeProperties shape = new ShapeProperties().setStrokeColor(0xFFFFFF).setStrokeOpacity(0.6f).setStrokeWidth(1.0f).setFillColor(0xFF33FF).setFillOpacity(0.35f);
                final PolygonOverlay overlay = new PolygonOverlay(MOD_ID, dimension(), shape, poly);
                overlay.setActiveUIs(Context.UI.Minimap, Context.UI.Fullscreen);
                overlay.setLabel("");
                // Polygons call api.show directly rather than the marker helper: a failure is
                // logged without a chat message, and the overlay is left out of polygonGrid, so
                // the next press won't remove it.
                try {
                    api.show(overlay);
                    polygonGrid.add(overlay);
                } catch (Exception e) {
                    Journeymap.getLogger().warn("[JMDebug] show(polygon) failed: {}", e.getMessage(), e);
                }
            }
        }
        msg("#1128-P3 placed a 5x5 grid of adjacent chunk claim polygons at Y=64 (like " +
                "ServerUtilities). Zoom to ~3rd level, then move around and especially climb well " +
                "ABOVE or dig BELOW Y=64: individual squares blinking out while neighbours stay = " +
                "bug present; all overlapping squares stay = fixed. Fullscreen should always show " +
                "them all.");
    }

    // ===== late day/night overlay swap ======================================

    private void placeLateOverlays(IThemeButton button) {
        if (!accept("1128P4")) return;
        BlockPos pos = playerPos();
        if (pos == null) return;
        for (MarkerOverlay m : lateMarkers) api.remove(m);
        lateMarkers.clear();

        // Example: with spacing 6 and i from 1 to 5, day markers land 6 to 30 blocks along +X and
        // night markers at the mirrored offsets along -X.
        int spacing = 6;
        for (int i = 1; i <= 5; i++) {
            // Day set along +X (red), gated to MapType.Day.
            addLateMarker(pos.getX() + spacing * i, pos.getY(), pos.getZ(), 0xFF3333, "P4 DAY", Context.MapType.Day);
            // Night set along -X (blue), gated to MapType.Night.
            addLateMarker(pos.getX() - spacing * i, pos.getY(), pos.getZ(), 0x3388FF, "P4 NIGHT", Context.MapType.Night);

        }
        msg("#1128-P4 placed a DAY set (+X, red) and a NIGHT set (-X, blue) on the minimap, each " +
                "gated to its map type. Cycle the minimap map type between Day and Night: the new " +
                "type's set appearing seconds late (with the old set lingering) = bug present; an " +
                "instant swap on every switch = fixed.");
    }

    private void addLateMarker(int x, int y, int z, int color, String label, Context.MapType mapType) {
        MarkerOverlay marker = new MarkerOverlay(MOD_ID, new BlockPos(x, y, z), markerIcon(color));
        marker.setDimension(dimension());
        // Minimap and fullscreen, gated to one map type.
        marker.setActiveUIs(Context.UI.Minimap, Context.UI.Fullscreen);
        // Limits the marker to the single map type passed in, so only the set for the current map
        // type should show.
        marker.setActiveMapTypes(mapType);
        marker.setLabel(label);
        show(marker);
        lateMarkers.add(marker);
    }

    // ===== plumbing =====================================================================

    private void show(MarkerOverlay overlay) {
        // Exceptions from api.show are caught so one failed overlay doesn't abort a placement
        // loop; the error is logged with its stack trace and echoed to chat.
        try {
            api.show(overlay);
        } catch (Exception e) {
            Journeymap.getLogger().warn("[JMDebug] show() failed: {}", e.getMessage(), e);
            msg("show() failed: " + e.getMessage());
        }
    }

    /**
     * Returns null and tells the player to join a world when there is no client player; every
     * caller checks for null and returns early.
     */
    private BlockPos playerPos() {
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (player == null) {
            msg("No player in world - join a world first.");
            return null;
        }
        return new BlockPos(player.field_70165_t, player.field_70163_u, player.field_70161_v);
    }

    /**
     * Returns 0 without a player instead of failing, so callers can pass the result straight to
     * overlay and waypoint setters.
     */
    private int dimension() {
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        return player == null ? 0 : player.field_71093_bK;
    }

    private MapImage markerIcon(int rgb) {
        // Every solid marker is a 16x16 image from solid, anchored at its center.
        MapImage icon = new MapImage(solid(rgb));
        icon.centerAnchors();
        return icon;
    }

    /**
     * A small "+" crosshair (transparent 31x31: a 1px colored cross through the exact center, with a
     * white center pixel). The odd size puts a pixel exactly at the centered anchor.
     */
    private MapImage crosshairIcon(int rgb) {
        final int size = 31;
        // For size 31, c is 15, the exact middle index, so column 15 and row 15 form the cross.
        final int c = size / 2;
        // Forces full alpha onto the caller's RGB, so 0xFF3333 becomes the opaque 0xFFFF3333.
        final int color = 0xFF000000 | (rgb & 0xFFFFFF);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Pixels off the cross are fully transparent, so only the two lines are drawn.
                img.setRGB(x, y, (x == c || y == c) ? color : 0x00000000);
            }
        }
        // Overwrites the crossing point after the loop so it shows white, marking the exact anchor
        // pixel.
        img.setRGB(c, c, 0xFFFFFFFF);
        MapImage icon = new MapImage(img);
        icon.centerAnchors();
        return icon;
    }

    /**
     * Small solid icon with a 1px black outline, so it is findable on both maps.
     */
    private BufferedImage solid(int rgb) {
        final int size = 16;
        final int fill = 0xFF000000 | (rgb & 0xFFFFFF);
        final int outline = 0xFF000000;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // True on the outermost ring, where x or y is 0 or 15 for size 16, giving a
                // one-pixel black border around a 14x14 fill.
                boolean edge = x == 0 || y == 0 || x == size - 1 || y == size - 1;
                img.setRGB(x, y, edge ? outline : fill);
            }
        }
        return img;
    }

    /**
     * Always logs, but echoes to chat only when a player exists, so messages sent before joining a
     * world appear only in the log.
     */
    private void msg(String text) {
        Journeymap.getLogger().info("[JMDebug] {}", text);
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (player != null) player.func_145747_a(new ChatComponentText("[JMDebug] " + text));
    }


}
