// Stand-in for Minecraft 1.7.10: a dimension on the server.
package net.minecraft.world;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.gen.ChunkProviderGenerate;
import net.minecraft.world.gen.ChunkProviderServer;
import net.minecraft.world.storage.MapStorage;

public class WorldServer extends World {
    /**
     * Ignores the server, and every dimension gets the overworld generator.
     */
    public WorldServer(MinecraftServer server, MapStorage mapStorage, int dimension) {
        super(mapStorage, dimension);
        this.field_73020_y = new ChunkProviderServer(new ChunkProviderGenerate(this));
    }
}
