/*
 * Drives the waypoint manager screen through the statically imported ManagerInputs helpers on one
 * host started once for the class. One test checks that the scope selector label is absent until
 * Player is made an operator, and that a waypoint saved under Global lands in GlobalWaypointData
 * but not in Player's own server record. The other test checks that a global waypoint in Bob's own
 * list cannot be deleted from that list, even once Bob is an operator. Both tests share the host
 * and GlobalWaypointData, so each uses its own waypoint names.
 */
package journeymap.client.ui.waypointmanager;

import static journeymap.client.ui.waypointmanager.ManagerInputs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import host.Host;

import java.io.File;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.common.nbt.GlobalWaypointData;
import journeymap.common.waypoint.WaypointImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The scope selector (operators only) and global waypoints seen from a player's own list. */
class WaypointScopeTest {
    /** Offset from a global waypoint's name to its row's delete (a global row has no share button). */
    private static final int GLOBAL_DELETE = 151;

    @TempDir
    static File gameDir;

    @BeforeAll
    static void start() throws Exception {
        // Assigns the statically imported ManagerInputs host, which every helper call below
        // drives; it is not declared in this class.
        host = new Host(gameDir);
        host.start("Player");
    }

    @Test
    void anOperatorPicksGlobalAndCreatesAGlobalWaypoint() {
        in("as Player");
        open();
        // Before Player is an operator, the test expects nothing at the "My Waypoints" selector
        // label.
        assertNull(at("My Waypoints"));

        in("op Player", "as Player");
        open();
        click("My Waypoints");
        click("Global Waypoints");
        in("tick", "click 370 45");
        retype(4, "Spawn");
        click("Save");

        // The saved Spawn must be in the global store and absent from Player's own server record.
        assertNotNull(named(GlobalWaypointData.getGlobalWaypointData().getWaypoints().values(), "Spawn"));
        assertNull(onServer("Player", "Spawn"));
    }

    /** The host's own game gets no global push, so another player sees them. */
    @Test
    void aGlobalWaypointInAPlayersOwnListCannotBeDeletedThere() {
        // Put straight into the server's global data in the default global group, so this test
        // does not depend on the UI create path.
        WaypointImpl beacon = (WaypointImpl) WaypointFactory.createWaypoint("journeymap", new BlockPos(9, 64, 0), "Beacon", 0, true);
        beacon.setGroupId("journeymap_global_default");
        GlobalWaypointData.getGlobalWaypointData().putWaypoint(beacon);

        in("as Bob");
        open();
        click("Global");
        // Without op, clicking where the delete button would be leaves the plain manager screen
        // open.
        click("Beacon", GLOBAL_DELETE);
        assertEquals("WaypointManager", screen());

        in("op Bob", "as Bob");
        open();
        click("Global");
        click("Beacon", GLOBAL_DELETE);
        // As an op, the same click opens the delete confirmation.
        assertEquals("DeleteConfirmWaypointPopup", screen());
        click("Delete");
        // Even after confirming, the row is still shown and the global record keeps Beacon under
        // its guid.
        assertNotNull(at("Beacon"));
        assertNotNull(GlobalWaypointData.getGlobalWaypointData().getWaypoints().get(beacon.getGuid()));
    }
}
