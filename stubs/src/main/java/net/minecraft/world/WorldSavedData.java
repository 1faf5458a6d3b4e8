// Stand-in for Minecraft 1.7.10: data kept in a world's MapStorage under a name, saved when marked dirty.
package net.minecraft.world;

import net.minecraft.nbt.NBTTagCompound;

public abstract class WorldSavedData {
    /** The name the data is stored under: the file data/<name>.dat. */
    public final String field_76190_i;
    private boolean dirty;

    public WorldSavedData(String name) {
        this.field_76190_i = name;
    }

    /** Reads the data from the "data" compound of its file. */
    public abstract void func_76184_a(NBTTagCompound compound);

    /** Writes the data into the "data" compound of its file. */
    public abstract void func_76187_b(NBTTagCompound compound);

    /** Marks the data to be saved. */
    public void func_76185_a() {
        func_76186_a(true);
    }

    public void func_76186_a(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean func_76188_b() {
        return dirty;
    }
}
