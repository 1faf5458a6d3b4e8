// Stand-in for Minecraft 1.7.10: the server's /tp, in its plainest form: /tp [player] <x> <y> <z>, for ops.
package net.minecraft.command.server;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;

/**
 * Only absolute numbers are parsed, so "~" relative coordinates and the /tp <player> <target> form
 * fail with the usage message, though Minecraft's /tp accepts both.
 */
public class CommandTeleport extends CommandBase {
    @Override
    public String func_71517_b() {
        return "tp";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/tp [player] <x> <y> <z>";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length != 3 && args.length != 4) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        EntityPlayerMP player = args.length == 3 ? func_71521_c(sender)
                : MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(args[0]);
        if (player == null) {
            throw new PlayerNotFoundException("That player cannot be found");
        }
        double[] xyz = new double[3];
        try {
            for (int i = 0; i < 3; i++) {
                xyz[i] = Double.parseDouble(args[args.length - 3 + i]);
            }
        } catch (NumberFormatException e) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        player.func_70634_a(xyz[0], xyz[1], xyz[2]);
        sender.func_145747_a(new ChatComponentText("Teleported " + player.func_70005_c_() + " to " + xyz[0] + ", " + xyz[1] + ", " + xyz[2]));
    }
}
