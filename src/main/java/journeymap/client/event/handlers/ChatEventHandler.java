package journeymap.client.event.handlers;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import journeymap.client.command.CmdShareWaypoint;
import journeymap.client.command.JMCommand;
import journeymap.client.command.JmPendingCommand;

import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatComponentText;

/**
 * Runs the subcommands of {@code /jmc}: the first argument names the subcommand, the rest are its
 * arguments. Without a known subcommand the usage of each is shown.
 */
public class ChatEventHandler {
    private static final ChatEventHandler INSTANCE = new ChatEventHandler();

    private final Map<String, JMCommand> commands = new LinkedHashMap<>();

    private ChatEventHandler() {
        register(new CmdShareWaypoint());
        register(new JmPendingCommand());
    }

    public static ChatEventHandler getInstance() {
        return INSTANCE;
    }

    public void register(JMCommand command) {
        // Names are stored lower-cased and looked up lower-cased, so subcommands match in any
        // case. Registering a second command of the same name replaces the first.
        commands.put(command.getName().toLowerCase(), command);
    }

    public void invokeClientCommand(ICommandSender sender, String[] args) {
        // With no arguments, or an unknown first one, the usage list below is shown.
        JMCommand command = args.length == 0 ? null : commands.get(args[0].toLowerCase());
        if (command == null) {
            for (JMCommand each : commands.values()) {
                // A subcommand without usage (wpshare, run from chat links) is not listed.
                String usage = each.getUsage(sender);
                if (usage != null) {
                    sender.func_145747_a(new ChatComponentText("/jmc " + usage));
                }
            }
            return;
        }
        try {
            // Only the arguments after the subcommand's name are passed on. For example, {"x",
            // "a"} gives {"a"}, and {"x"} gives an empty array.
            command.execute(sender, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException e) {
            // A failing subcommand reports its message in chat instead of throwing to the caller.
            sender.func_145747_a(new ChatComponentText(e.getMessage()));
        }
    }
}
