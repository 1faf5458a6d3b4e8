// Stand-in for Minecraft 1.7.10: the end tag; only this package creates it.
package net.minecraft.nbt;

public class NBTTagEnd extends NBTBase {
    NBTTagEnd() {
    }

    @Override
    public byte func_74732_a() {
        return 0;
    }

    @Override
    public NBTBase func_74737_b() {
        return new NBTTagEnd();
    }

    @Override
    public String toString() {
        return "END";
    }
}
