// Stand-in for Minecraft 1.7.10: an NBT long tag (type id 4).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagLong extends NBTBase.NBTPrimitive {
    private long data;

    NBTTagLong() {
    }

    public NBTTagLong(long data) {
        this.data = data;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeLong(data);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        data = in.readLong();
    }

    @Override
    public byte func_74732_a() {
        return 4;
    }

    @Override
    public NBTBase func_74737_b() {
        return new NBTTagLong(data);
    }

    @Override
    Number value() {
        return data;
    }

    @Override
    public String toString() {
        return data + "L";
    }
}
