// Stand-in for Minecraft 1.7.10: an NBT float tag (type id 5).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagFloat extends NBTBase.NBTPrimitive {
    private float data;

    NBTTagFloat() {
    }

    public NBTTagFloat(float data) {
        this.data = data;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeFloat(data);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        data = in.readFloat();
    }

    @Override
    public byte func_74732_a() {
        return 5;
    }

    @Override
    public NBTBase func_74737_b() {
        return new NBTTagFloat(data);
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
        return data + "f";
    }
}
