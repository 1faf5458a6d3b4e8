package journeymap.client.render.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.IOverlayListener;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.fullscreen.ModPopupMenu;
import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.ClientEventRegistry;
import journeymap.api.v2.common.event.FullscreenEventRegistry;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.JourneymapClient;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ResourceLocation;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The fullscreen map and the minimap draw the region tiles around the player (LOD tiles when zoomed
 * far out) and the mobs' dots with their names, and a plugin's interactive overlay is drawn and takes a click.
 */
class MapViewsTest {
    @TempDir
    static File gameDir;
    private static Host host;

    /** Registers an info slot; adds a fullscreen button that shows a marker (a pin) 30 blocks east of the player, listening for clicks. */
    @JourneyMapPlugin(apiVersion = "2.0.0")
    public static class Plugin implements IClientPlugin {
        /**
         * Static, so clicks outlive a single test. The click test checks that it is empty before
         * clicking.
         */
        static final List<BlockPos> clicks = new CopyOnWriteArrayList<>();

        @Override
        public String getModId() {
            return "jmviewtest";
        }

        @Override
        public void initialize(IClientAPI api) {
            ClientEventRegistry.INFO_SLOT_REGISTRY_EVENT.subscribe("jmviewtest", event ->
                    event.register("jmviewtest", new ChatComponentText("Weather"), 1000, () -> new ChatComponentText("Clear skies")));
            FullscreenEventRegistry.ADDON_BUTTON_DISPLAY_EVENT.subscribe("jmviewtest", event -> event.getThemeButtonDisplay()
                    .addThemeButton("Mark", new ResourceLocation("journeymap", "ui/img/ico/day.png"), button -> {
                        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
                        // The int cast truncates toward zero. The click test uses the same cast,
                        // so the expected x matches.
                        MarkerOverlay marker = new MarkerOverlay("jmviewtest", new BlockPos((int) player.field_70165_t + 30, 64, (int) player.field_70161_v),
                                new MapImage(new ResourceLocation("journeymap", "ui/img/pin.png"), 16, 16).centerAnchors());
                        marker.setOverlayListener(new IOverlayListener() {
                            @Override
                            public void onMouseMove(UIState mapState, Point2D.Double mousePosition, BlockPos blockPosition) {
                            }

                            @Override
                            public boolean onMouseClick(UIState mapState, Point2D.Double mousePosition, BlockPos blockPosition, int mouseButton, boolean doubleClick) {
                                clicks.add(blockPosition);
                                return true;
                            }

                            @Override
                            public void onOverlayMenuPopup(UIState mapState, Point2D.Double mousePosition, BlockPos blockPosition, ModPopupMenu modPopupMenu) {
                            }
                        });
                        api.show(marker);
                    }));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
        // Forty ticks before any test give mapping time to produce the tiles and dots the tests
        // expect.
        host.input("tick 40");
    }

    @BeforeEach
    void closeScreenAndResetZoom() {
        Minecraft.func_71410_x().func_147108_a(null);
        // The pixel positions below are measured at zoom 512. The LOD and marker tests change it,
        // so it is set back before every test.
        JourneymapClient.getInstance().getFullMapProperties().zoomLevel.set(512);
    }

    /** The lines of the last print of `screen` or `hud` naming a texture that starts with the prefix. */
    private static List<String> drawn(String input, String prefix) {
        // Cleared first, so the filter sees only this print.
        Host.OUTPUT.clear();
        host.input(input);
        // With prefix "" every texture line is kept. Callers passing it only want OUTPUT
        // refreshed.
        return Host.OUTPUT.stream().filter(line -> line.startsWith("  texture " + prefix)).toList();
    }

    /** The centre of the first drawn or listed thing the pattern finds (groups: x, y, width, height). */
    private static int[] centre(List<String> lines, Pattern pattern) {
        Matcher m = lines.stream().map(pattern::matcher).filter(Matcher::find).findFirst().orElseThrow();
        // Integer division: a 16x16 pin at 100,50 has its centre at 108,58.
        return new int[]{Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2, Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2};
    }

    @Test
    void fullscreenAndMinimapDrawThePlayersRegionTiles() {
        host.input("tick");
        assertTrue(drawn("hud", "journeymap:map/DIM0/day/").contains("  texture journeymap:map/DIM0/day/0,0 at 373,54 size 100x100"));
        // OUTPUT still holds the hud print from drawn, which carries the info slot's supplier text
        // too.
        assertTrue(Host.OUTPUT.stream().anyMatch(line -> line.startsWith("  text \"Clear skies\"")));
        host.input("key J");
        // At zoom 512 the 512-block region fills 427 pixels.
        assertTrue(drawn("screen", "journeymap:map/DIM0/day/").contains("  texture journeymap:map/DIM0/day/0,0 at 213,120 size 427x427"));
        // The mobs' dots, around the player's arrow at 214,120: the pig 10 blocks west, the cow 10
        // north, the zombie in the cave 13 east and 7 south (427 pixels to 512 blocks).
        assertEquals(List.of("  texture journeymap:ui/img/mob-dot-arrow.png at 199,114 size 12x12",
                        "  texture journeymap:ui/img/mob-dot-arrow.png at 208,106 size 12x12",
                        "  texture journeymap:ui/img/mob-dot-arrow.png at 218,120 size 12x12"),
                Host.OUTPUT.stream().filter(line -> line.startsWith("  texture journeymap:ui/img/mob-dot-arrow.png")).toList());
    }

    @Test
    void entityNamesAreDrawnBesideTheDotsUntilKeyG() {
        host.input("tick");
        // The pig's name right of its dot, on the minimap (dot at 365,48) and the fullscreen map (199,114).
        drawn("hud", "");
        // The name sits 12 pixels right of its dot: 365 + 12 = 377 here, and 199 + 12 = 211 on the
        // map.
        assertTrue(Host.OUTPUT.contains("  text \"Pig\" at 377,49"), Host.OUTPUT.toString());
        host.input("key G");
        drawn("hud", "");
        assertTrue(Host.OUTPUT.stream().noneMatch(line -> line.startsWith("  text \"Pig\"")));
        host.input("key J");
        drawn("screen", "");
        // G on the minimap left the map's names showing, so each view keeps its own switch.
        assertTrue(Host.OUTPUT.contains("  text \"Pig\" at 211,115"), Host.OUTPUT.toString());
        host.input("key G");
        drawn("screen", "");
        assertTrue(Host.OUTPUT.stream().noneMatch(line -> line.startsWith("  text \"Pig\"")));
    }

    @Test
    void farZoomDrawsLodTiles() throws InterruptedException {
        host.input("key J");
        // At four zoom-outs a region is 427 / 16 ≈ 27 pixels, the size of the lod4 tile expected
        // below.
        for (int i = 0; i < 4; i++) {
            host.input("key MINUS");
        }
        // The LOD tiles are made on the loader's thread; frames go on until they are drawn.
        String tile = "  texture journeymap:lod/DIM0/day/lod4/0,0 at 213,120 size 27x27";
        List<String> lods = List.of();
        // Up to 100 frames 50 ms apart, about 5 s, before the assertion fails.
        for (int frame = 0; frame < 100 && !lods.contains(tile); frame++) {
            Thread.sleep(50);
            lods = drawn("screen", "journeymap:lod/");
        }
        assertTrue(lods.contains(tile), lods.toString());
        // Once LOD tiles are showing, no region tiles may be drawn at this zoom.
        assertTrue(drawn("screen", "journeymap:map/").isEmpty());
    }

    @Test
    void pluginMarkerIsDrawnAndTakesAClick() {
        // 128 blocks across 427 pixels: a pixel is less than a block.
        JourneymapClient.getInstance().getFullMapProperties().zoomLevel.set(128);
        host.input("key J");
        Host.OUTPUT.clear();
        host.input("screen");
        // The button is found by its label, not by a fixed spot. ".*" allows text after "Mark".
        int[] button = centre(Host.OUTPUT, Pattern.compile("button \\d+ \"Mark.*\" at (-?\\d+),(-?\\d+) size (\\d+)x(\\d+)"));
        host.input("click " + button[0] + " " + button[1]);
        // Only 16x16 matches count, the size the plugin gives the pin.
        int[] marker = centre(drawn("screen", "journeymap:ui/img/pin.png"), Pattern.compile("at (-?\\d+),(-?\\d+) size (16)x(16)"));
        assertTrue(Plugin.clicks.isEmpty());
        host.input("click " + marker[0] + " " + marker[1]);
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        assertEquals(1, Plugin.clicks.size());
        // The same truncating cast as the marker's position. With a pixel smaller than a block,
        // the clicked block is the marker's.
        assertEquals((int) player.field_70165_t + 30, Plugin.clicks.get(0).getX());
    }
}
