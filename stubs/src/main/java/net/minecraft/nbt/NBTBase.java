// Stand-in for Minecraft 1.7.10: an NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {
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

    /**
     * A number tag: byte, short, int, long, float or double. The getters convert the value as a Java cast does; two tags
     * are equal when they are of the same type and hold the same value (floats and doubles compared as by
     * Float.compare and Double.compare).
     */
    public abstract static class NBTPrimitive extends NBTBase {
        /** The value, boxed as its own type (Byte for a byte tag, and so on). */
        abstract Number value();

        public long func_150291_c() {
            return value().longValue();
        }

        public int func_150287_d() {
            return value().intValue();
        }

        public short func_150289_e() {
            return value().shortValue();
        }

        public byte func_150290_f() {
            return value().byteValue();
        }

        public double func_150286_g() {
            return value().doubleValue();
        }

        public float func_150288_h() {
            return value().floatValue();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof NBTPrimitive other && value().equals(other.value());
        }

        @Override
        public int hashCode() {
            return value().hashCode();
        }
    }

    public abstract byte func_74732_a();

    public abstract NBTBase func_74737_b();
}
