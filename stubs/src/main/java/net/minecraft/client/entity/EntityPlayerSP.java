// Stand-in for Minecraft 1.7.10: the client's own player, the type callers read field_71439_g as.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.EntityPlayer;

public abstract class EntityPlayerSP extends EntityPlayer {
    public EntityPlayerSP(GameProfile profile) {
        super(profile);
    }
}
