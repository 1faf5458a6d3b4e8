/*
 * Runs a headless client host once for the class and checks, through the API handed to the
 * annotated plugin, several things: waypoints and groups, overlays turned into draw steps, the
 * minimap toggle, the events the plugin receives and map types turned off per dimension. All tests
 * share one host and one plugin, so waypoints and the event log carry over from test to test. Each
 * change to waypoints and groups is followed by a host pump before it is read back.
 */
package journeymap.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import journeymap.api.client.impl.ClientAPI;
import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.ClientEventRegistry;
import journeymap.api.v2.common.event.CommonEventRegistry;
import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.client.ui.fullscreen.MapState;
import journeymap.client.ui.minimap.MiniMap;
import journeymap.client.waypoint.WaypointHandler;
import journeymap.common.waypoint.WaypointGroupImpl;

import net.minecraft.util.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A client plugin, found by the plugin scan at client init, uses the API it was initialised with.
 */
class ClientApiTest {
    /**
     * Static, so JUnit makes one directory for the whole class, matching the host that is started
     * once.
     */
    @TempDir
    static File gameDir;
    private static Host host;

    @JourneyMapPlugin(apiVersion = "2.0.0")
    public static class Plugin implements IClientPlugin {
        /**
         * Set when the host initialises the plugin; static, so the tests reach the instance the
         * host created.
         */
        static IClientAPI api;
        /**
         * Holds mapping stage names and "context name" lines for this mod's client-side waypoint
         * events, for example "CREATE Flag". It is never cleared.
         */
        static final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public String getModId() {
            return "jmtest";
        }

        @Override
        public void initialize(IClientAPI clientApi) {
            api = clientApi;
            ClientEventRegistry.MAPPING_EVENT.subscribe("jmtest", e -> events.add(e.getStage().name()));
            CommonEventRegistry.WAYPOINT_EVENT.subscribe("jmtest", e -> {
                // Server-side events and other mods' waypoints are left out, so only what this
                // plugin's own calls cause is logged.
                if (e.getSide() == CommonEvent.Side.Client && "jmtest".equals(e.getWaypoint().getModId())) {
                    events.add(e.getContext() + " " + e.getWaypoint().getName());
                }
            });
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Every test runs against this one session as player "Player".
        host = new Host(gameDir);
        host.start("Player");
    }

    private static Waypoint waypoint(String name, int x) {
        // Only x varies, so each waypoint made here sits at its own block.
        return WaypointFactory.createWaypoint("jmtest", new BlockPos(x, 64, 0), name, 0, true);
    }

    private static int steps(Context.UI ui) {
        // Counts the steps the API prepares for the given UI with the Day map type; the other
        // UIState arguments stay fixed.
        return ClientAPI.INSTANCE.getPreparedOverlayView(new UIState(ui, true, 0, 1, Context.MapType.Day)).drawSteps().size();
    }

    /** Whether the HUD drew the minimap (its player arrow) in the frame after a tick. */
    private static boolean minimapOnHud() {
        // Ticking before clearing keeps the tick's output out of the lines searched.
        host.input("tick");
        Host.OUTPUT.clear();
        host.input("hud");
        return Host.OUTPUT.stream().anyMatch(line -> line.startsWith("  texture journeymap:ui/img/player-arrow.png"));
    }

    @Test
    void pluginAddsGetsAndRemovesItsWaypointsAndGroups() {
        IClientAPI api = Plugin.api;
        Waypoint camp = waypoint("Camp", 5);
        api.addWaypoint("jmtest", camp);
        api.addWaypoint("jmtest", waypoint("Mine", 6));
        host.pump();
        assertEquals("Camp", api.getWaypoint("jmtest", camp.getGuid()).getName());
        assertEquals(2, api.getWaypoints("jmtest").size());
        api.removeWaypoint("jmtest", camp);
        host.pump();
        assertNull(api.getWaypoint("jmtest", camp.getGuid()));
        api.removeAllWaypoints("jmtest");
        host.pump();
        assertTrue(api.getWaypoints("jmtest").isEmpty());

        WaypointGroupImpl group = new WaypointGroupImpl("jmtest", "Camps");
        api.addWaypointGroup(group);
        host.pump();
        assertEquals("Camps", api.getWaypointGroup(group.getGuid()).getName());
        assertEquals(List.of(group), api.getWaypointGroups("jmtest"));
        api.removeWaypointGroups("jmtest", true);
        host.pump();
        assertTrue(api.getWaypointGroups("jmtest").isEmpty());
    }

    @Test
    void overlaysBecomeDrawStepsForTheUiTheyAreActiveIn() {
        IClientAPI api = Plugin.api;
        MarkerOverlay marker = new MarkerOverlay("jmtest", new BlockPos(1, 64, 1),
                new MapImage(new ResourceLocation("journeymap", "ui/img/waypoint-icon.png"), 16, 16));
        marker.setActiveUIs(Context.UI.Minimap);
        PolygonOverlay polygon = new PolygonOverlay("jmtest", 0, new ShapeProperties(),
                new MapPolygon(new BlockPos(0, 64, 0), new BlockPos(16, 64, 0), new BlockPos(16, 64, 16)));
        api.show(marker);
        api.show(polygon);
        assertTrue(api.exists(marker));
        // The marker is active only in the minimap, while the polygon keeps its default UIs: that
        // gives two steps in the minimap and one in the fullscreen map.
        assertEquals(2, steps(Context.UI.Minimap));
        assertEquals(1, steps(Context.UI.Fullscreen));

        api.remove(polygon);
        assertFalse(api.exists(polygon));
        // Only the marker is left.
        assertEquals(1, steps(Context.UI.Minimap));
        api.removeAll("jmtest");
        assertFalse(api.exists(marker));
        assertEquals(0, steps(Context.UI.Minimap));

        // The plugin turns the minimap off: it leaves the HUD (its UI state inactive), then comes back.
        assertTrue(minimapOnHud());
        api.toggleMinimap(false);
        assertFalse(minimapOnHud());
        assertFalse(MiniMap.uiState().active);
        api.toggleMinimap(true);
        assertTrue(minimapOnHud());
    }

    @Test
    void mappingAndScopeResetEventsReachThePlugin() {
        Plugin.api.addWaypoint("jmtest", waypoint("Flag", 9));
        host.pump();
        WaypointHandler.getInstance().reset();
        host.input("as Player");

        // Slicing from this test's CREATE Flag keeps earlier tests' entries out of the comparison.
        // The reset and the re-entry as Player must together yield exactly the five entries after
        // it, in this order.
        assertEquals(List.of("CREATE Flag", "MAPPING_STOPPED", "DELETED Flag", "MAPPING_STARTED", "MAPPING_STOPPED", "MAPPING_STARTED"),
                Plugin.events.subList(Plugin.events.indexOf("CREATE Flag"), Plugin.events.size()));
    }

    /** A plugin turns caves off in one dimension: the map skips them there, not elsewhere. */
    @Test
    void aMapTypeTurnedOffInOneDimensionIsSkippedThere() {
        MapState state = new MapState();
        // Toggling walks a fixed cycle of map types; the second toggle is the one that reaches
        // Underground.
        state.toggleMapType();
        // Dimension -1 is not the player's, so this leaves Underground reachable.
        Plugin.api.disableFeature(-1, Context.MapType.Underground, false);
        state.toggleMapType();
        assertEquals(Context.MapType.Underground, state.getApiMapType());

        // Two more toggles bring the cycle back to just before Underground.
        state.toggleMapType();
        state.toggleMapType();
        // Turned off in dimension 0, the player's own, Underground is skipped by the next toggle,
        // which lands on Day.
        Plugin.api.disableFeature(0, Context.MapType.Underground, false);
        state.toggleMapType();
        assertEquals(Context.MapType.Day, state.getApiMapType());
    }
}
