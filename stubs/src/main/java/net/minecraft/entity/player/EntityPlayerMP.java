// Stand-in for Minecraft 1.7.10: a player on the server. Chat sent to it reaches its client, when it has one here, or is
// printed as seen by that player.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;

public class EntityPlayerMP extends EntityPlayer {
    public final MinecraftServer field_71133_b;
    public NetHandlerPlayServer field_71135_a;

    public EntityPlayerMP(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.field_71133_b = server;
        this.field_71135_a = new NetHandlerPlayServer(this);
    }

    @Override
    public void func_145747_a(IChatComponent message) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.connection == this && mc.field_71439_g != null) {
            mc.field_71439_g.func_145747_a(message);
        } else {
            host.Host.print("[chat to " + func_70005_c_() + "] " + message.func_150260_c());
        }
    }

    /** Moves the player on the server; its client, when it has one here, gets the new position, as at login. */
    public void func_70634_a(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.connection == this && mc.field_71439_g != null) {
            mc.field_71439_g.field_70165_t = x;
            mc.field_71439_g.field_70163_u = y;
            mc.field_71439_g.field_70161_v = z;
        }
    }

    @Override
    public boolean func_70003_b(int permissionLevel, String command) {
        // Level and command are ignored; Minecraft checks the op level and opens tell, help and me
        // to all.
        return field_71133_b.func_71203_ab().func_152596_g(func_146103_bH());
    }
}
