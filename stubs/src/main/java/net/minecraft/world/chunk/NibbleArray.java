// Stand-in for Minecraft 1.7.10: 4-bit values packed two a byte, indexed y << 8 | z << 4 | x.
package net.minecraft.world.chunk;

public class NibbleArray {
    public final byte[] field_76585_a;

    /**
     * Ignores depthBits, unlike Minecraft, where it sets the index layout; this stub always
     * indexes as if depthBits were 4.
     */
    public NibbleArray(int size, int depthBits) {
        this.field_76585_a = new byte[size >> 1];
    }

    public NibbleArray(byte[] data, int depthBits) {
        this.field_76585_a = data;
    }

    public int func_76582_a(int x, int y, int z) {
        int i = y << 8 | z << 4 | x;
        int b = field_76585_a[i >> 1];
        return (i & 1) == 0 ? b & 15 : b >> 4 & 15;
    }

    public void func_76581_a(int x, int y, int z, int value) {
        int i = y << 8 | z << 4 | x;
        int j = i >> 1;
        if ((i & 1) == 0) {
            field_76585_a[j] = (byte) (field_76585_a[j] & 240 | value & 15);
        } else {
            field_76585_a[j] = (byte) (field_76585_a[j] & 15 | (value & 15) << 4);
        }
    }
}
