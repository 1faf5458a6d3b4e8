// Stand-in for Minecraft 1.7.10: a command that, unless it says otherwise, needs permission level 4 (op).
package net.minecraft.command;

import net.minecraft.entity.player.EntityPlayerMP;

public abstract class CommandBase implements ICommand {
    public int func_82362_a() {
        return 4;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return sender.func_70003_b(func_82362_a(), func_71517_b());
    }

    /** The sender as a player; a sender that is no player (the console) cannot use the command. */
    public static EntityPlayerMP func_71521_c(ICommandSender sender) {
        if (sender instanceof EntityPlayerMP player) {
            return player;
        }
        throw new PlayerNotFoundException("You must specify which player you wish to perform this action on.");
    }

    @Override
    public int compareTo(ICommand other) {
        return func_71517_b().compareTo(other.func_71517_b());
    }
}
