package journeymap.client.ui.waypointmanager;

import host.Host;

import java.util.Collection;

import journeymap.common.nbt.PlayerWaypointData;
import journeymap.common.waypoint.WaypointImpl;

import net.minecraft.client.Minecraft;

/** Host inputs for the waypoint manager tests: clicks aimed at the strings the open screen draws. */
final class ManagerInputs {
    /**
     * Offsets from a waypoint row's name to its share, edit and delete buttons, for a player who is
     * no op (the row has no teleport button).
     */
    static final int SHARE = 110;
    static final int EDIT = 141;
    static final int DELETE = 153;

    static Host host;

    static void in(String... lines) {
        for (String line : lines) {
            host.input(line);
        }
    }

    /** Where the text was drawn last in the open screen's last frame, or null. */
    static int[] at(String text) {
        // Only the lines written by this "screen" command are searched; lines from earlier frames
        // stay in OUTPUT.
        int from = Host.OUTPUT.size();
        host.input("screen");
        int[] found = null;
        for (String line : Host.OUTPUT.subList(from, Host.OUTPUT.size())) {
            // The last match wins, so a text drawn more than once resolves to its final position.
            if (line.startsWith("  text \"" + text + "\" at ")) {
                String[] xy = line.substring(line.lastIndexOf(' ') + 1).split(",");
                found = new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
            }
        }
        return found;
    }

    /**
     * A click at an offset from the text. A row takes two clicks within 250 ms as a double click
     * (edit), so each click waits that long first, at a person's pace.
     */
    static void click(String text, int dx) {
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            // An interruption becomes an unchecked exception, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        int[] xy = at(text);
        if (xy == null) {
            throw new AssertionError("\"" + text + "\" is not shown");
        }
        // Adding 2 to y puts the click inside the text's line rather than on its top edge.
        in("click " + (xy[0] + dx) + " " + (xy[1] + 2));
    }

    static void click(String text) {
        click(text, 2);
    }

    /** Replaces the focused field's text of the given length. */
    static void retype(int length, String text) {
        for (int i = 0; i < length; i++) {
            in("key BACK");
        }
        in("type " + text);
    }

    /** Closes any open screen, then opens the manager with its key. */
    static void open() {
        // At most five ESCAPEs: nested screens close, but a screen that never closes cannot keep
        // the loop running.
        for (int i = 0; i < 5 && Minecraft.func_71410_x().field_71462_r != null; i++) {
            in("key ESCAPE");
        }
        in("key N");
    }

    /**
     * A new waypoint at X through the manager's "+" and the editor (its name box holds "0, 0"); the
     * store keeps one new waypoint a spot and group.
     */
    static void create(String name, int x) {
        open();
        in("click 370 45");
        // Four backspaces clear the name box's "0, 0", which is four characters long.
        retype(4, name);
        // The X box is clicked and one character removed before x is typed.
        in("click 40 118", "key BACK", "type " + x);
        click("Save");
    }

    static String screen() {
        Object screen = Minecraft.func_71410_x().field_71462_r;
        // The simple class name lets tests compare screens without importing their classes.
        return screen == null ? null : screen.getClass().getSimpleName();
    }

    /** The player's waypoint of that name in the server's saved record, or null. */
    static WaypointImpl onServer(String player, String name) {
        // Reads the server's stored record by the player's profile id, not the client's store.
        return named(PlayerWaypointData.getPlayerWaypointData().getRecord(Host.profile(player).getId().toString()).getWaypoints().values(), name);
    }

    static <T extends WaypointImpl> T named(Collection<T> waypoints, String name) {
        return waypoints.stream().filter(w -> name.equals(w.getName())).findFirst().orElse(null);
    }
}
