/*
 * Runs /jmc subcommands by typing chat lines into one Host shared by the class, then checks the
 * screen that opens and the local waypoint store. Share links are built from a freshly made
 * waypoint's chat string, so the received text has the same form the client writes itself.
 */
package journeymap.client.command;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.client.JourneymapClient;
import journeymap.client.ui.waypointmanager.notification.PendingWaypointsScreen;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client command {@code /jmc}: its pending and wpshare subcommands, run from chat.
 */
class ClientCommandsTest {
    @TempDir
    static File gameDir;
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
    }

    /**
     * Clears any screen a previous test left open, since the assertions here check the current
     * screen.
     */
    @BeforeEach
    void closeScreen() {
        Minecraft.func_71410_x().func_147108_a(null);
    }

    /** The share link as a player's chat carries it. */
    private static String shareLink(String sender, String name) {
        ClientWaypointImpl waypoint = (ClientWaypointImpl) WaypointFactory.createWaypoint("journeymap", new BlockPos(10, 64, -3), name, 0, true);
        // The command prefix is followed directly by the sender's name, then the waypoint in its
        // chat form.
        return "chat " + CmdShareWaypoint.COMMAND + sender + " " + waypoint.toChatString();
    }

    @Test
    void pendingOpensThePendingWaypointsScreen() {
        host.input("chat /jmc pending");
        host.input("tick");
        assertInstanceOf(PendingWaypointsScreen.class, Minecraft.func_71410_x().field_71462_r);
    }

    @Test
    void sharedWaypointIsOfferedOnThePendingScreenAndAcceptedIntoTheStore() {
        host.input(shareLink("Alex", "Cave Spot"));
        host.input("screen");
        assertInstanceOf(PendingWaypointsScreen.class, Minecraft.func_71410_x().field_71462_r);
        assertTrue(Host.OUTPUT.contains("  text \"Cave Spot\" at 80,78"));

        // Select All and then Accept at fixed screen positions; after Accept the shared waypoint
        // must be in the local store.
        host.input("click 70 52");   // Select All
        host.input("click 80 205");  // Accept
        assertTrue(WaypointStore.getInstance().getAll().stream().anyMatch(w -> w.getName().equals("Cave Spot")));
    }

    @Test
    void shareIsDroppedWhenOnlyGlobalWaypointsAreAllowedOrTheLinkHasNoPosition() {
        // Reset in finally because the host, and so its state handler, is shared with the other
        // tests.
        JourneymapClient.getInstance().getStateHandler().setGlobalWaypointsOnly(true);
        try {
            host.input(shareLink("Alex", "Global Only"));
            assertNull(Minecraft.func_71410_x().field_71462_r);
        } finally {
            JourneymapClient.getInstance().getStateHandler().setGlobalWaypointsOnly(false);
        }
        // A link carrying only a name and no position opens no screen.
        host.input("chat /jmc wpshare Alex [name:\"Nowhere\"]");
        assertNull(Minecraft.func_71410_x().field_71462_r);
    }
}
