/*
 * Tests waypoint groups through the manager, using ManagerInputs' clicks at drawn strings, and
 * checks the results in the server's saved waypoint record for the player. groupWith makes a
 * waypoint and then a group with the "+" beside the groups. It moves the waypoint into that group
 * through the editor's group choice and returns the group's id from the record. The tests share
 * one host and one record, so each uses its own names.
 */
package journeymap.client.ui.waypointmanager;

import static journeymap.client.ui.waypointmanager.ManagerInputs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import host.Host;

import java.io.File;

import journeymap.common.nbt.PlayerWaypointData;
import journeymap.common.waypoint.WaypointGroupImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Groups in the manager: the "+" by the groups, the editor's group choice, a group row's delete. */
class WaypointGroupsTest {
    /** Offset from a group row's name to its delete button. */
    private static final int GROUP_DELETE = -35;
    /** Offsets from a group row's name to its edit button and its on/off button. */
    private static final int GROUP_EDIT = -21;
    /**
     * All three offsets are negative because these buttons lie to the left of the group's name.
     */
    private static final int GROUP_TOGGLE = -7;

    @TempDir
    static File gameDir;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
    }

    /** A new waypoint moved, through its editor's group choice, into a group made with the "+". */
    private static String groupWith(String group, String waypoint, int x) {
        create(waypoint, x);
        // The groups' "+" is at (65, 45), apart from the waypoints' "+" at (370, 45) that create
        // uses; the group's name is then typed into its editor.
        in("click 65 45", "type " + group);
        click("Save");
        click(waypoint, EDIT);
        // Opens the editor's group choice, and the next click picks the new group from it.
        in("click 140 55");
        click(group);
        click("Save");
        // Returns the guid of the group with that name, or null if the record holds none.
        return PlayerWaypointData.getPlayerWaypointData().getRecord(Host.profile("Player").getId().toString()).getGroups()
                .values().stream().filter(g -> group.equals(g.getName())).map(WaypointGroupImpl::getGuid).findFirst().orElse(null);
    }

    @Test
    void plusMakesAGroupAndTheEditorMovesAWaypointIntoIt() {
        String ores = groupWith("Ores", "Mine", 1);

        assertEquals(ores, onServer("Player", "Mine").getGroupId());
        // Selecting the group lists its waypoints, so Mine must now be drawn.
        click("Ores");
        assertNotNull(at("Mine"));
    }

    @Test
    void deletingAGroupMovesItsWaypointsToDefaultUnlessTheyGoToo() {
        groupWith("Keep", "Kept", 2);
        // Opens the confirmation popup, checked by its class's simple name.
        click("Keep", GROUP_DELETE);
        assertEquals("DeleteConfirmGroupPopup", screen());
        click("Delete");
        // With the box left alone, the waypoint stays and moves to the default group.
        assertEquals("journeymap_default", onServer("Player", "Kept").getGroupId());

        groupWith("Drop", "Gone", 3);
        click("Drop", GROUP_DELETE);
        // Ticking this box makes the deletion take the group's waypoints with it.
        click("Also delete its waypoints");
        click("Delete");
        assertNull(onServer("Player", "Gone"));
    }

    @Test
    void aWaypointMadeWithTheLockedDeathsGroupSelectedGoesToDefault() {
        open();
        // Deaths is selected before "+", yet the new waypoint must not join that locked group.
        click("Deaths");
        in("click 370 45");
        retype(4, "Grave");
        in("click 40 118", "key BACK", "type 4");
        click("Save");

        assertEquals("journeymap_default", onServer("Player", "Grave").getGroupId());
    }

    @Test
    void savingADisabledGroupUnchangedKeepsItDisabled() {
        open();
        in("click 65 45", "type Idle");
        click("Save");
        // The toggle disables the group; then its editor is opened and saved with nothing changed.
        click("Idle", GROUP_TOGGLE);
        click("Idle", GROUP_EDIT);
        click("Save");

        assertFalse(PlayerWaypointData.getPlayerWaypointData().getRecord(Host.profile("Player").getId().toString()).getGroups()
                .values().stream().filter(g -> "Idle".equals(g.getName())).findFirst().orElseThrow().isEnabled());
    }
}
