// Stand-in for Minecraft 1.7.10: an NBT double tag (type id 6).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagDouble extends NBTBase.NBTPrimitive {
    private double data;

    NBTTagDouble() {
    }

    public NBTTagDouble(double data) {
        this.data = data;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeDouble(data);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        data = in.readDouble();
    }

    @Override
    public byte func_74732_a() {
        return 6;
    }

    @Override
    public NBTBase func_74737_b() {
        return new NBTTagDouble(data);
    }

    /**
     * Equality uses this boxed value, so NaN equals NaN; Minecraft's class compares with ==.
     */
    @Override
    Number value() {
        return data;
    }

    @Override
    public String toString() {
        return data + "d";
    }
}
