// Stand-in for Minecraft 1.7.10: a world (dimension).
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.storage.ISaveHandler;
import net.minecraft.world.storage.MapStorage;

public class World {
    /** The save's named data; one storage shared by all dimensions of the server, null on the client. */
    public MapStorage field_72988_C;
    public WorldProvider field_73011_w;
    protected IChunkProvider field_73020_y;
    /** The entities loaded in the world. */
    public final List<Entity> field_72996_f = new ArrayList<>();
    /** The players in the world. */
    public final List<EntityPlayer> field_73010_i = new ArrayList<>();

    public World(MapStorage mapStorage, int dimension) {
        this.field_72988_C = mapStorage;
        this.field_73011_w = new WorldProvider(dimension);
    }

    /** The save's files: those of the save the world's data is kept in. */
    public ISaveHandler func_72860_G() {
        return field_72988_C.field_75751_a;
    }

    public IChunkProvider func_72863_F() {
        return field_73020_y;
    }

    /** The build height: blocks go from y 0 to 255. */
    public int func_72800_K() {
        return 256;
    }

    /** The height the world really uses: 128 in the nether, which has a ceiling, else 256. */
    public int func_72940_L() {
        // Minecraft's tests the provider's no-sky flag, not id -1, for the 128.
        return field_73011_w.field_76574_g == -1 ? 128 : 256;
    }
}
