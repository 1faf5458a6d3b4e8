package journeymap.client.event.handlers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The waypoints in the world: a waypoint in front of the player (who faces south, +z) gets its
 * beam and its label; one behind the player gets no label.
 */
class WaypointBeaconTest {
    @TempDir
    static File gameDir;

    @Test
    void waypointInFrontGetsBeamAndLabelOneBehindNoLabel() throws Exception {
        // The host is started inside the test rather than in @BeforeAll. The class has this single
        // test.
        Host host = new Host(gameDir);
        host.start("Player");
        // Op is granted before the commands so that /createwaypoint can run.
        host.input("op Player");
        host.input("chat /createwaypoint Home 10 64 20");
        host.input("chat /createwaypoint Back 10 64 -20");
        // Two ticks pass before drawing, so the new waypoints are in place.
        host.input("tick 2");
        // Cleared so that only lines from the hud print below are checked.
        Host.OUTPUT.clear();
        host.input("hud");
        assertTrue(Host.OUTPUT.stream().anyMatch(line -> line.startsWith("  texture minecraft:textures/entity/beacon_beam.png")), Host.OUTPUT.toString());
        // The distance in the label ties this check to where the player starts.
        assertTrue(Host.OUTPUT.stream().anyMatch(line -> line.startsWith("  text \"Home (22m)\"")), Host.OUTPUT.toString());
        // Back is at z -20, behind a player facing +z.
        assertFalse(Host.OUTPUT.stream().anyMatch(line -> line.startsWith("  text \"Back (")), Host.OUTPUT.toString());
    }
}
