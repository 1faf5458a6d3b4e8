package journeymap.client.command;

import journeymap.client.waypoint.ClientWaypointImpl;

import net.minecraft.client.Minecraft;

/**
 * Teleports the player to a waypoint with the game's own teleport command, sent as chat, so the
 * server decides; the player needs permission to use {@code /tp}.
 */
public class CmdTeleportWaypoint {
    private final ClientWaypointImpl waypoint;

    public CmdTeleportWaypoint(ClientWaypointImpl waypoint) {
        this.waypoint = waypoint;
    }

    /** Whether the player may use the teleport command. */
    public static boolean isPermitted(Minecraft mc) {
        // run dereferences field_71439_g without a check, so callers test this first.
        return mc.field_71439_g != null && mc.field_71439_g.func_70003_b(2, "tp");
    }

    /** Sends {@code /tp <player> x y z}, to the middle of the waypoint's block. */
    public void run() {
        Minecraft mc = Minecraft.func_71410_x();
        // Adding 0.5 to x and z puts the player in the middle of the block: x -3 is sent as -2.5.
        // y is sent as the waypoint has it.
        mc.field_71439_g.func_71165_d(String.format("/tp %s %s %s %s", mc.field_71439_g.func_70005_c_(),
                waypoint.getX() + 0.5, waypoint.getY(), waypoint.getZ() + 0.5));
    }
}
