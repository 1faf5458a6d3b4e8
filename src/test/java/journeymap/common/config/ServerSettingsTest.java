/*
 * Edits the server settings file that the first start writes, then restarts the integrated server
 * to check how the teleport option reaches players. Under GLOBAL_ONLY a non-admin's own save is
 * refused by the server and the client reports global-only, while an op is exempt. NONE and OPS
 * are told apart by whether the output printed for the "screen" input mentions the teleport icon.
 * Both tests share one host and edit the same file.
 */
package journeymap.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.client.JourneymapClient;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.client.waypoint.WaypointHandler;
import journeymap.common.nbt.PlayerWaypointData;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointScope;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server's settings file, written with its defaults at the first start and edited by the
 * admin: the teleport option GLOBAL_ONLY keeps players who are no admins to global waypoints; NONE
 * takes the teleport button away.
 */
class ServerSettingsTest {
    @TempDir
    static File gameDir;
    private static Host host;
    private static Path settings;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
        // Path of the settings file under the game directory, which both tests read and rewrite.
        settings = new File(gameDir, "config/journeymap/server.config").toPath();
    }

    private static Map<String, WaypointImpl> ownOnServer() {
        // Player's own server record, looked up by profile id.
        return PlayerWaypointData.getPlayerWaypointData().getRecord(Host.profile("Player").getId().toString()).getWaypoints();
    }

    private static void saveOwn(String name, int x) {
        ClientWaypointImpl waypoint = (ClientWaypointImpl) WaypointFactory.createWaypoint("journeymap", new BlockPos(x, 64, 0), name, 0, true);
        // Saved through whichever backend the client has, in SELF scope, so the server decides
        // whether to keep it.
        WaypointHandler.getInstance().getBackend().saveWaypoint(WaypointScope.self(), waypoint, true);
    }

    private static boolean clientGlobalOnly() {
        return JourneymapClient.getInstance().getStateHandler().isGlobalWaypointsOnly();
    }

    @Test
    void globalOnlyRefusesOwnWaypointsToNonAdminsAndTheirClientKnows() throws Exception {
        // The first start writes OPS, and under OPS Player is not global-only.
        assertTrue(Files.readString(settings).contains("\"teleportOption\": \"OPS\""));
        assertFalse(clientGlobalOnly());

        // Swaps the quoted value in place, keeping the formatting that the check above relies on.
        Files.writeString(settings, Files.readString(settings).replace("\"OPS\"", "\"GLOBAL_ONLY\""));
        // The restart makes the server read the edited file, and Player then enters again to
        // receive the new state.
        host.stopServer();
        host.startServer();
        host.input("as Player");
        assertTrue(clientGlobalOnly());
        saveOwn("Refused", 1);
        host.pump();
        // The record is still empty after the pump, so the save was refused and not just delayed.
        assertTrue(ownOnServer().isEmpty());

        // Admins are exempt.
        host.input("op Player");
        // Entering again after op lets the client receive the exempt state.
        host.input("as Player");
        assertFalse(clientGlobalOnly());
        saveOwn("Kept", 2);
        host.pump();
        assertEquals("Kept", ownOnServer().values().iterator().next().getName());
    }

    /** Ends under OPS, as the first start wrote the file, whichever test runs first. */
    @Test
    void noneTakesTheTeleportButtonAwayFromAnOp() throws Exception {
        assertFalse(opSeesTeleportButtonUnder("NONE"));
        assertTrue(opSeesTeleportButtonUnder("OPS"));
    }

    /** Restarts the server with the teleport option; Ann, an op, opens the manager on a waypoint. */
    private static boolean opSeesTeleportButtonUnder(String option) throws Exception {
        // The \w+ pattern matches whatever option is current, so this works whichever test ran
        // first and the file was left in.
        Files.writeString(settings, Files.readString(settings).replaceFirst("\"teleportOption\": \"\\w+\"", "\"teleportOption\": \"" + option + "\""));
        host.stopServer();
        host.startServer();
        // Ann is made op and enters, so the NONE case shows that even an op loses the button.
        host.input("op Ann");
        host.input("as Ann");
        host.input("chat /createwaypoint Cave 8 50 7");
        host.input("key N");
        // Remembers the output size, so only lines printed from the "screen" input onward are
        // searched.
        int from = Host.OUTPUT.size();
        host.input("screen");
        host.input("key ESCAPE");
        return Host.OUTPUT.subList(from, Host.OUTPUT.size()).stream().anyMatch(line -> line.contains("ui/img/teleport.png"));
    }
}
