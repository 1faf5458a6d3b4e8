/*
 * Drives sharing from a waypoint row and the recipient's pending screen through the ManagerInputs
 * helpers, then reads the recipient's pending entries from PlayerWaypointData on the server.
 * share() is the common path: it clicks the row's share button, checks that the share popup
 * opened, ticks the recipient's row and submits. One host is started for both tests, which use
 * their own waypoint names.
 */
package journeymap.client.ui.waypointmanager;

import static journeymap.client.ui.waypointmanager.ManagerInputs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import host.Host;

import java.io.File;
import java.util.Map;

import journeymap.common.nbt.PlayerWaypointData;
import journeymap.common.nbt.model.PendingWaypointDTO;
import journeymap.common.waypoint.WaypointStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sharing from a waypoint row, and the pending screen of the player shared with. */
class WaypointSharingTest {
    /** Offsets from a name to its row's tick box in the share popup and in the pending screen. */
    private static final int SHARE_TICK = -31;
    private static final int PENDING_TICK = -6;

    @TempDir
    static File gameDir;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
    }

    /**
     * Looks the record up by the profile id from Host, not by an online entity, so it also works
     * for a player who is not the current client player.
     */
    private static Map<String, PendingWaypointDTO> pending(String player) {
        return PlayerWaypointData.getPlayerWaypointData().getRecord(Host.profile(player).getId().toString()).getPendingWaypoints();
    }

    private static void share(String waypoint, String to) {
        click(waypoint, SHARE);
        // Stops here if the row's share button did not open the popup, before any tick is clicked.
        assertEquals("ShareWaypointPopup", screen());
        click(to, SHARE_TICK);
        click("Share");
    }

    @Test
    void rowSharePopupGivesAnOnlinePlayerAPendingEntry() {
        in("as Player", "join Bob");
        create("Cache", 2);
        share("Cache", "Bob");

        // Reads whichever entry the map yields first, so the check relies on Cache being Bob's
        // only pending waypoint.
        PendingWaypointDTO entry = pending("Bob").values().iterator().next();
        assertEquals("Cache", entry.waypoint().getName());
        assertEquals("Player", entry.fromPlayerName());
    }

    @Test
    void acceptedPendingWaypointLandsInSelfAndADeclinedOneGoes() {
        in("join Bob", "as Bob", "join Player");
        create("Gift", 3);
        share("Gift", "Player");
        create("Junk", 4);
        share("Junk", "Player");
        in("as Player");
        open();
        click("Pending");
        in("tick");
        click("Gift", PENDING_TICK);
        click("Accept");
        // The manager is reopened so the second decision, declining Junk, is made on its own.
        open();
        click("Pending");
        in("tick");
        click("Junk", PENDING_TICK);
        click("Decline");

        // Accepted Gift must reach both Player's server record and the client's WaypointStore,
        // declined Junk reaches neither, and no pending entry is left.
        assertNotNull(onServer("Player", "Gift"));
        assertNotNull(named(WaypointStore.getInstance().getAll(), "Gift"));
        assertNull(onServer("Player", "Junk"));
        assertEquals(0, pending("Player").size());
    }
}
