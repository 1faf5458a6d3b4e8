/*
 * Checks the client-side backend that is used when the server runs without the mod. One host is
 * started with setServerWithoutMod(true), and a legacy per-waypoint JSON file is written into the
 * client's waypoint directory. reconnectToServerWithoutMod re-enters as Player, and the tests
 * expect the store to be rebuilt from what the local backend saved. The tests then check that the
 * legacy file is imported, that saved, renamed and deleted waypoints and groups come back after a
 * reconnect, and that a deleted legacy waypoint is not read again.
 */
package journeymap.client.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;
import java.nio.file.Files;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.client.io.FileHandler;
import journeymap.common.waypoint.WaypointBackend;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Waypoints kept by the client: the host's server runs without the mod, so it never sends its
 * waypoint scopes.
 */
class LocalWaypointsTest {
    @TempDir
    static File gameDir;
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        // Set before start so that the first connection already finds no mod on the server.
        host.setServerWithoutMod(true);
        host.start("Player");
        // Written after start, once FileHandler can give the waypoint directory; the reconnect
        // that follows is what loads it.
        Files.writeString(new File(FileHandler.getWaypointDir(), "old.json").toPath(),
                "{\"id\":\"old\",\"name\":\"Old\",\"x\":1,\"y\":2,\"z\":3,\"r\":255,\"g\":0,\"b\":0,\"dimensions\":[\"0\"]}");
        reconnectToServerWithoutMod();
    }

    /**
     * Re-enters as Player; every check after it relies on this reloading the client's waypoints
     * from local storage.
     */
    private static void reconnectToServerWithoutMod() {
        host.input("as Player");
    }

    /**
     * Places the waypoint at (x, 64, 0) in the given group, so a test can find it by x; for
     * example, x == 1 finds the imported legacy Old waypoint.
     */
    private static ClientWaypointImpl waypoint(String name, int x, String groupId) {
        ClientWaypointImpl waypoint = (ClientWaypointImpl) WaypointFactory.createWaypoint("journeymap", new BlockPos(x, 64, 0), name, 0, true);
        waypoint.setGroupId(groupId);
        return waypoint;
    }

    @Test
    void savedChangedAndDeletedWaypointsAndGroupsAreBackAfterReconnect() {
        WaypointBackend backend = WaypointHandler.getInstance().getBackend();
        // false means the local backend is in use, which is the case this class covers.
        assertFalse(backend.isRemote());
        // The imported waypoint's guid is not known here, so it is found by the x of 1 from the
        // JSON.
        assertEquals("Old", WaypointStore.getInstance().getAll().stream()
                .filter(w -> w.getX() == 1).findFirst().orElseThrow().getName());

        WaypointScope self = WaypointScope.self();
        WaypointGroupImpl mine = new WaypointGroupImpl("journeymap", "Mine");
        WaypointGroupImpl gone = new WaypointGroupImpl("journeymap", "Gone");
        // Both groups are saved before the waypoints so that Home and Mine2 can point at mine's
        // guid.
        backend.saveGroup(self, mine, true);
        backend.saveGroup(self, gone, true);
        ClientWaypointImpl home = waypoint("Home", 10, mine.getGuid());
        ClientWaypointImpl mine2 = waypoint("Mine2", 20, mine.getGuid());
        backend.saveWaypoint(self, home, true);
        backend.saveWaypoint(self, mine2, true);
        // The rename is saved a second time so that the reconnect must show Home2 and not Home.
        home.setName("Home2");
        backend.saveWaypoint(self, home, false);
        backend.deleteWaypoint(self, mine2.getGuid());
        backend.deleteGroup(self, gone.getGuid(), true);

        reconnectToServerWithoutMod();

        // Checked after the reconnect: the rename and the group link of Home, the removal of Mine2
        // and of group Gone, the kept group Mine, and the legacy Old still present.
        assertEquals("Home2", WaypointStore.getInstance().get(home.getGuid()).getName());
        assertEquals(mine.getGuid(), WaypointStore.getInstance().get(home.getGuid()).getGroupId());
        assertNull(WaypointStore.getInstance().get(mine2.getGuid()));
        assertEquals("Mine", WaypointGroupStore.getInstance().getNullable(mine.getGuid()).getName());
        assertNull(WaypointGroupStore.getInstance().getNullable(gone.getGuid()));
        assertNotNull(WaypointStore.getInstance().getAll().stream().filter(w -> w.getX() == 1).findFirst().orElse(null));
    }

    @Test
    void aDeletedLegacyWaypointStaysDeletedAfterReconnect() throws Exception {
        // A second legacy file, found after import by its x of 7.
        File legacy = new File(FileHandler.getWaypointDir(), "gone.json");
        Files.writeString(legacy.toPath(),
                "{\"id\":\"gone\",\"name\":\"Gone\",\"x\":7,\"y\":2,\"z\":3,\"r\":0,\"g\":255,\"b\":0,\"dimensions\":[\"0\"]}");
        reconnectToServerWithoutMod();
        String guid = WaypointStore.getInstance().getAll().stream().filter(w -> w.getX() == 7).findFirst().orElseThrow().getGuid();
        WaypointHandler.getInstance().getBackend().deleteWaypoint(WaypointScope.self(), guid);

        reconnectToServerWithoutMod();

        assertNull(WaypointStore.getInstance().get(guid));
        // The legacy source is kept as gone.json.bak, and the assertNull above shows that the
        // second reconnect did not import it again.
        assertTrue(new File(legacy.getPath() + ".bak").isFile());
    }
}
