/*
 * Defines a command named "jmc" with usage "/jmc" whose boolean sender check always returns true.
 * Each invocation's sender and raw arguments go unchanged to ChatEventHandler's singleton.
 */
package journeymap.client.command;

import journeymap.client.event.handlers.ChatEventHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

public class JmForgeClientCommand extends CommandBase {

    @Override
    public String func_71517_b() {
        return "jmc";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/jmc";
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return true;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        ChatEventHandler.getInstance().invokeClientCommand(sender, args);
    }

}
