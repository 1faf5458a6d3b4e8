// Stand-in for Minecraft 1.7.10: the dimension the client is in, with the chunks it has received.
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;

public class WorldClient extends World {
    public WorldClient(int dimension) {
        super(null, dimension);
        this.field_73020_y = new ChunkProviderClient(this);
    }
}
