// Stand-in for Minecraft 1.7.10: another player as the client sees them in its world.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityOtherPlayerMP extends EntityPlayer {
    public EntityOtherPlayerMP(World world, GameProfile profile) {
        super(profile);
    }

    /** Chat does not reach another player's client-side copy. */
    @Override
    public void func_145747_a(IChatComponent message) {
    }

    @Override
    public boolean func_70003_b(int permissionLevel, String command) {
        return false;
    }
}
