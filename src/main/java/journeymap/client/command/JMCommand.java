package journeymap.client.command;

import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;

/**
 * A subcommand of the client command {@code /jmc}.
 */
public interface JMCommand {
    String getName();

    /**
     * May throw CommandException; the int returned is the command's result.
     */
    int execute(ICommandSender sender, String[] args) throws CommandException;

    String getUsage(ICommandSender sender);
}
