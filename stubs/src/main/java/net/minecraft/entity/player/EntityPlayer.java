// Stand-in for Minecraft 1.7.10: a player, on either side.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;

public abstract class EntityPlayer extends EntityLivingBase implements ICommandSender {
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    private final GameProfile profile;

    protected EntityPlayer(GameProfile profile) {
        this.profile = profile;
        this.entityUniqueID = profile.getId();
    }

    public GameProfile func_146103_bH() {
        return profile;
    }

    @Override
    public String func_70005_c_() {
        return profile.getName();
    }

    /** The eyes' height above the player's position, its feet here. */
    public float func_70047_e() {
        return 1.62F;
    }

    public String getDisplayName() {
        return profile.getName();
    }
}
