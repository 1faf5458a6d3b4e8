// Stand-in for Minecraft 1.7.10: the player on the client; chat that reaches it is printed.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.IChatComponent;

public class EntityClientPlayerMP extends EntityPlayerSP {
    public EntityClientPlayerMP(GameProfile profile) {
        super(profile);
    }

    @Override
    public void func_145747_a(IChatComponent message) {
        host.Host.print("[chat] " + message.func_150260_c());
    }

    /** The server answers: the player's op status there, as its own command check reads it. */
    @Override
    public boolean func_70003_b(int permissionLevel, String command) {
        net.minecraft.entity.player.EntityPlayerMP onServer = net.minecraft.client.Minecraft.func_71410_x().connection;
        return onServer != null && onServer.func_70003_b(permissionLevel, command);
    }

    /**
     * Sends a chat line to the server, as this player: a leading "/" runs a server command, other
     * text is shown to every player.
     */
    public void func_71165_d(String line) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
        net.minecraft.server.MinecraftServer server = net.minecraft.server.MinecraftServer.func_71276_C();
        net.minecraft.entity.player.EntityPlayerMP sender = mc.connection;
        server.func_152344_a(() -> {
            if (line.startsWith("/")) {
                server.func_71187_D().func_71556_a(sender, line);
            } else {
                for (net.minecraft.entity.player.EntityPlayerMP player : server.func_71203_ab().field_72404_b) {
                    player.func_145747_a(new net.minecraft.util.ChatComponentText("<" + sender.func_70005_c_() + "> " + line));
                }
            }
        });
    }
}
