// Stand-in for Minecraft 1.7.10: the player on the client; chat that reaches it is printed.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.IChatComponent;

public class EntityClientPlayerMP extends EntityPlayer {
    public EntityClientPlayerMP(GameProfile profile) {
        super(profile);
    }

    @Override
    public void func_145747_a(IChatComponent message) {
        host.Host.print("[chat] " + message.func_150260_c());
    }

    @Override
    public boolean func_70003_b(int permissionLevel, String command) {
        return true;
    }
}
