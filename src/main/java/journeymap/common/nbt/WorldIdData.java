package journeymap.common.nbt;

import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldSavedData;

/**
 * The world's id, kept in the overworld's map storage as data/WorldUUID.dat. A world without the
 * file gets a new random id.
 */
public class WorldIdData extends WorldSavedData {
    /**
     * Replaced on load only when the stored data has a world_id, so without one this fresh random
     * id stays.
     */
    private String worldId = UUID.randomUUID().toString();

    public WorldIdData(String mapName) {
        super(mapName);
    }

    @Override
    public void func_76184_a(NBTTagCompound compound) {
        if (compound.func_74764_b("world_id")) {
            this.worldId = compound.func_74779_i("world_id");
        }
    }

    @Override
    public void func_76187_b(NBTTagCompound compound) {
        compound.func_74778_a("world_id", worldId);
    }
}
