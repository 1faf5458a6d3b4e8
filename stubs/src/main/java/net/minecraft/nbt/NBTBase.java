// Stand-in for Minecraft 1.7.10: an NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {
    /** The type names by id: 0 end, 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte array, 8 string, 9 list, 10 compound, 11 int array. */
    public static final String[] field_82578_b = {"END", "BYTE", "SHORT", "INT", "LONG", "FLOAT", "DOUBLE", "BYTE[]", "STRING", "LIST", "COMPOUND", "INT[]"};

    /** Writes the payload (no type id, no name). */
    abstract void func_74734_a(DataOutput out) throws IOException;

    /** Reads the payload; depth counts the nesting of lists and compounds. */
    abstract void func_152446_a(DataInput in, int depth) throws IOException;

    /** An empty tag of the given type id, or null for an unknown id. */
    protected static NBTBase func_150284_a(byte id) {
        return switch (id) {
            case 0 -> new NBTTagEnd();
            case 1 -> new NBTTagByte();
            case 2 -> new NBTTagShort();
            case 3 -> new NBTTagInt();
            case 4 -> new NBTTagLong();
            case 5 -> new NBTTagFloat();
            case 6 -> new NBTTagDouble();
            case 7 -> new NBTTagByteArray();
            case 8 -> new NBTTagString();
            case 9 -> new NBTTagList();
            case 10 -> new NBTTagCompound();
            case 11 -> new NBTTagIntArray();
            default -> null;
        };
    }

    /** The tag's value as a string: the text of a string tag, else its printed form. */
    protected String func_150285_a_() {
        return toString();
    }

    /** A number tag: byte, short, int, long, float or double. */
    public abstract static class NBTPrimitive extends NBTBase {
        public abstract long func_150291_c();

        public abstract int func_150287_d();

        public abstract short func_150289_e();

        public abstract byte func_150290_f();

        public abstract double func_150286_g();

        public abstract float func_150288_h();
    }

    public abstract byte func_74732_a();

    public abstract NBTBase func_74737_b();
}
