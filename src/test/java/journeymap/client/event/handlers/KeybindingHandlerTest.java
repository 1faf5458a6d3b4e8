/*
 * Presses the mod's keys through one shared Host and checks which screen is open afterwards,
 * covering keys in game, keys on the fullscreen map and keys typed into a focused text field. Each
 * test starts with no screen open; a key that closes a screen opened from the map goes back to the
 * map, not to the game.
 */
package journeymap.client.event.handlers;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;

import journeymap.client.JourneymapClient;
import journeymap.client.ui.fullscreen.Fullscreen;
import journeymap.client.ui.option.OptionScreen;
import journeymap.client.ui.waypointmanager.WaypointManager;
import journeymap.client.ui.waypointmanager.waypoint.WaypointEditor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod's key bindings: in game, polled each tick; on a screen, routed to the screen's bindings
 * before the screen sees the key.
 */
class KeybindingHandlerTest {
    @TempDir
    static File gameDir;
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
    }

    /**
     * Without this a screen left open by one test would receive the next test's keys.
     */
    @BeforeEach
    void closeScreen() {
        Minecraft.func_71410_x().func_147108_a(null);
    }

    private static GuiScreen screen() {
        return Minecraft.func_71410_x().field_71462_r;
    }

    @Test
    void waypointManagerKeyOpensTheManagerInGameAndClosesItThere() {
        host.input("key N");
        assertInstanceOf(WaypointManager.class, screen());
        host.input("key N");
        assertNull(screen());
    }

    @Test
    void createWaypointKeyOpensTheEditorAtThePlayersBlock() {
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        // Fractional coordinates round down: 12.7 becomes 12 and -5.2 becomes -6, not -5, so the
        // editor shows "12, 70, -6".
        player.field_70165_t = 12.7;
        player.field_70163_u = 70.0;
        player.field_70161_v = -5.2;
        host.input("key B");
        host.input("screen");
        assertInstanceOf(WaypointEditor.class, screen());
        assertTrue(Host.OUTPUT.contains("  field xyzLocTextBox \"12, 70, -6\" at 0,0"));
    }

    @Test
    void fullscreenMapKeysOpenTheManagerEditorAndOptionsAndCloseTheMap() {
        host.input("key J");
        assertInstanceOf(Fullscreen.class, screen());
        host.input("key N");
        assertInstanceOf(WaypointManager.class, screen());
        // N on a manager opened from the map returns to Fullscreen instead of closing to the game.
        host.input("key N");
        assertInstanceOf(Fullscreen.class, screen());
        host.input("key B");
        assertInstanceOf(WaypointEditor.class, screen());
        // The editor takes the next key itself: Escape goes back to the map.
        host.input("key ESCAPE");
        assertInstanceOf(Fullscreen.class, screen());
        host.input("key O");
        assertInstanceOf(OptionScreen.class, screen());
        host.input("key O");
        assertInstanceOf(Fullscreen.class, screen());
        // J on the map itself closes it entirely.
        host.input("key J");
        assertNull(screen());
    }

    @Test
    void keyTypedIntoTheFocusedSearchFieldIsTypedNotTakenAsABinding() {
        host.input("key N");
        // The click focuses the search field at 192,39, so the second N is typed as the letter n
        // instead of closing the manager.
        host.input("click 200 42");
        host.input("key N");
        host.input("screen");
        assertInstanceOf(WaypointManager.class, screen());
        assertTrue(Host.OUTPUT.contains("  field searchTextBox \"n\" at 192,39 focused"));
    }

    @Test
    void createWaypointKeyDoesNothingForANonAdminWhenOnlyGlobalWaypointsAreAllowed() {
        // Restored in finally so the shared state handler does not block the editor key in the
        // other tests.
        JourneymapClient.getInstance().getStateHandler().setGlobalWaypointsOnly(true);
        try {
            host.input("key B");
            assertNull(screen());
        } finally {
            JourneymapClient.getInstance().getStateHandler().setGlobalWaypointsOnly(false);
        }
    }
}
