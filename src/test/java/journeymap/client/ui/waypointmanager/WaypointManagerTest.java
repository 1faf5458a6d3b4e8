/*
 * Drives the waypoint manager with the shared input helpers and checks each change in three
 * places: the manager's rows, the client's WaypointStore and the waypoints the integrated server
 * holds for the player. One host serves every test, so waypoints from earlier tests remain. Each
 * test therefore works with its own names and x positions.
 */
package journeymap.client.ui.waypointmanager;

import static journeymap.client.ui.waypointmanager.ManagerInputs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;
import java.lang.reflect.Field;

import journeymap.api.v2.common.event.CommonEventRegistry;
import journeymap.api.v2.common.event.impl.EventListeners;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Creating, editing and deleting waypoints in the manager (key N); the integrated server keeps SELF. */
class WaypointManagerTest {
    @TempDir
    static File gameDir;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
    }

    @Test
    void plusOpensTheEditorAndSaveStoresTheWaypointInSelfOnTheServer() {
        create("Home", 1);

        assertEquals("WaypointManager", screen());
        assertNotNull(at("Home"));
        assertNotNull(named(WaypointStore.getInstance().getAll(), "Home"));
        assertNotNull(onServer("Player", "Home"));
    }

    @Test
    void aSecondNewWaypointAtTheSameSpotInTheSameGroupIsNotSaved() {
        // Both calls get 5 as their second argument, so the waypoints share a spot. The second
        // save must leave neither the server nor the client store with a Copy.
        create("Twin", 5);
        create("Copy", 5);

        assertNotNull(onServer("Player", "Twin"));
        assertNull(onServer("Player", "Copy"));
        assertNull(named(WaypointStore.getInstance().getAll(), "Copy"));
    }

    /** With no other player able to join (not open to LAN), a row's share opens chat holding the waypoint. */
    @Test
    void rowShareOpensChatInPureSingleplayer() {
        create("Camp", 3);
        click("Camp", SHARE);

        assertEquals("WaypointChat", screen());
        // The host's screen dump prints each field indented two spaces as field name "value". The
        // chat field's line must begin with the waypoint's own chat string.
        String chat = "  field field_146415_a \"" + named(WaypointStore.getInstance().getAll(), "Camp").toChatString() + "\"";
        in("screen");
        assertTrue(Host.OUTPUT.stream().anyMatch(line -> line.startsWith(chat)));
    }

    @Test
    void rowEditRenamesAndRowDeleteRemovesOnlyWhenConfirmed() {
        create("Cave", 2);
        click("Cave", EDIT);
        assertEquals("WaypointEditor", screen());
        retype(4, "Base");
        click("Save");
        assertNull(onServer("Player", "Cave"));
        assertNotNull(onServer("Player", "Base"));

        // Cancel first: without confirming, Base must survive the delete click.
        click("Base", DELETE);
        click("Cancel");
        assertNotNull(onServer("Player", "Base"));
        click("Base", DELETE);
        assertEquals("DeleteConfirmWaypointPopup", screen());
        click("Delete");
        assertNull(onServer("Player", "Base"));
        assertNull(named(WaypointStore.getInstance().getAll(), "Base"));
        assertNull(at("Base"));
    }

    @Test
    void aLoneMinusSignForXKeepsTheEditorOpenAndSavesNothing() {
        open();
        in("click 370 45");
        retype(4, "Minus");
        in("click 40 118", "key DELETE", "key BACK", "type -");
        click("Save");

        // The editor is still on top after Save, so the lone minus kept the save from going
        // through.
        assertEquals("WaypointEditor", screen());
        assertNull(onServer("Player", "Minus"));
    }

    /** A screen the game opens in place of a popup closes the manager beneath it too. */
    @Test
    void aScreenOpenedOverAPopupAlsoClosesTheManagerBeneath() throws Exception {
        create("Gate", 7);
        // Kept now, since once the popup opens the current screen is the popup, not the manager.
        GuiScreen manager = Minecraft.func_71410_x().field_71462_r;
        click("Gate", DELETE);
        assertEquals("DeleteConfirmWaypointPopup", screen());

        // Opened through the game's own screen call, which is where ScreenEventHandler.onGuiOpen
        // closes the screens beneath a layer that another screen replaces.
        Minecraft.func_71410_x().func_147108_a(new GuiChat(""));

        assertEquals("GuiChat", screen());
        // Reads the waypoint event registry's private subscription list by reflection. The
        // manager's toString must be absent from its text, showing that the manager was closed and
        // dropped its subscription.
        Field subscriptions = EventListeners.class.getDeclaredField("subscriptions");
        subscriptions.setAccessible(true);
        assertFalse(subscriptions.get(CommonEventRegistry.WAYPOINT_EVENT).toString().contains(manager.toString()));
    }
}
