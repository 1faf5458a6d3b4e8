package journeymap.common.command;

import journeymap.api.server.ServerAPI;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.common.Journeymap;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentTranslation;

/**
 * Server command that creates a waypoint: {@code /createwaypoint <name> <x> <y> <z> [dimension]}.
 * The waypoint goes into the sending player's own server-kept waypoints through the server API,
 * which sends it on to the player's client; the dimension (an id or a name such as
 * "minecraft:the_nether") defaults to the player's own.
 */
public class CreateWaypoint extends CommandBase {
    @Override
    public String func_71517_b() {
        return "createwaypoint";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/createwaypoint <name> <x> <y> <z> [dimension]";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // The name plus three coordinates is required; a dimension is the only optional fifth
        // argument.
        if (args.length < 4 || args.length > 5) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        EntityPlayerMP player = func_71521_c(sender);
        BlockPos pos;
        try {
            // The coordinates must be plain integers. Anything else, such as "~", gets the usage
            // message.
            pos = new BlockPos(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        } catch (NumberFormatException e) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        // An unknown dimension name falls back to the overworld, 0, in getWorldKeyForName.
        int dimension = args.length == 5 ? DimensionHelper.getWorldKeyForName(args[4]) : DimensionHelper.getDimension(player);
        Waypoint waypoint = WaypointFactory.createWaypoint(Journeymap.MOD_ID, pos, args[0], dimension, true);
        ServerAPI.INSTANCE.addPlayerWaypoint(player.func_110124_au(), waypoint);
        // The server API refuses silently (a player kept to global waypoints, a cancelled event).
        boolean created = ServerAPI.INSTANCE.getWaypoint(player.func_110124_au(), waypoint.getGuid()) != null;
        // The name and coordinates fill the message in both cases, so the player sees which
        // waypoint was meant.
        sender.func_145747_a(new ChatComponentTranslation(created ? "jm.server.command.createwaypoint.created"
                : "jm.server.command.createwaypoint.refused", args[0], pos.getX(), pos.getY(), pos.getZ()));
    }
}
