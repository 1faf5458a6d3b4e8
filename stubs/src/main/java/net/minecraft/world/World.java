// Stand-in for Minecraft 1.7.10: a world (dimension).
package net.minecraft.world;

import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.storage.MapStorage;

public class World {
    /** The save's named data; one storage shared by all dimensions of the server, null on the client. */
    public MapStorage field_72988_C;
    public WorldProvider field_73011_w;
    protected IChunkProvider field_73020_y;

    public World(MapStorage mapStorage, int dimension) {
        this.field_72988_C = mapStorage;
        this.field_73011_w = new WorldProvider(dimension);
    }

    public IChunkProvider func_72863_F() {
        return field_73020_y;
    }
}
