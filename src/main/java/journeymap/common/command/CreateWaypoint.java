package journeymap.common.command;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;

/**
 * Server command that creates a waypoint: {@code /createwaypoint <name> <x> <y> <z> [dimension]}.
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
        throw new WrongUsageException(func_71518_a(sender));
    }
}
