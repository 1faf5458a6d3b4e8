// Stand-in for Minecraft 1.7.10: a remote server entry; only its address.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String field_78845_b;
}
