// Stand-in for Minecraft 1.7.10: the server's end of a player's connection.
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;

public class NetHandlerPlayServer {
    public final EntityPlayerMP field_147369_b;

    public NetHandlerPlayServer(EntityPlayerMP player) {
        // Minecraft's constructor also makes this the player's net handler; this stub does not.
        this.field_147369_b = player;
    }
}
