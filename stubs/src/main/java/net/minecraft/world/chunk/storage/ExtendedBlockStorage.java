// Stand-in for Minecraft 1.7.10: one 16x16x16 section of a chunk: block ids (8 low bits, plus a nibble of high bits), metadata and block light.
package net.minecraft.world.chunk.storage;

import net.minecraft.block.Block;
import net.minecraft.world.chunk.NibbleArray;

public class ExtendedBlockStorage {
    private int blockRefCount;
    private final byte[] blockLSBArray = new byte[4096];
    private NibbleArray blockMSBArray;
    private final NibbleArray blockMetadataArray = new NibbleArray(4096, 4);
    private final NibbleArray blocklightArray = new NibbleArray(4096, 4);

    /**
     * Takes no y base or sky flag and keeps no sky light, unlike Minecraft's section, whose
     * constructor takes both.
     */
    public ExtendedBlockStorage() {
    }

    /** A copy of the section, sharing no array with it. */
    public ExtendedBlockStorage(ExtendedBlockStorage source) {
        this.blockRefCount = source.blockRefCount;
        System.arraycopy(source.blockLSBArray, 0, blockLSBArray, 0, blockLSBArray.length);
        this.blockMSBArray = copy(source.blockMSBArray);
        System.arraycopy(source.blockMetadataArray.field_76585_a, 0, blockMetadataArray.field_76585_a, 0, 2048);
        System.arraycopy(source.blocklightArray.field_76585_a, 0, blocklightArray.field_76585_a, 0, 2048);
    }

    private static NibbleArray copy(NibbleArray array) {
        return array == null ? null : new NibbleArray(array.field_76585_a.clone(), 4);
    }

    public Block func_150819_a(int x, int y, int z) {
        int id = blockLSBArray[y << 8 | z << 4 | x] & 255;
        if (blockMSBArray != null) {
            id |= blockMSBArray.func_76582_a(x, y, z) << 8;
        }
        return Block.func_149729_e(id);
    }

    /**
     * Counts only non-air blocks; Minecraft's section also counts blocks that tick randomly, which
     * this stub does not.
     */
    public void func_150818_a(int x, int y, int z, Block block) {
        int old = Block.func_149682_b(func_150819_a(x, y, z));
        int id = Block.func_149682_b(block);
        if (old != 0) {
            blockRefCount--;
        }
        if (id != 0) {
            blockRefCount++;
        }
        blockLSBArray[y << 8 | z << 4 | x] = (byte) (id & 255);
        if (id > 255) {
            if (blockMSBArray == null) {
                blockMSBArray = new NibbleArray(4096, 4);
            }
            blockMSBArray.func_76581_a(x, y, z, (id & 3840) >> 8);
        } else if (blockMSBArray != null) {
            blockMSBArray.func_76581_a(x, y, z, 0);
        }
    }

    public int func_76665_b(int x, int y, int z) {
        return blockMetadataArray.func_76582_a(x, y, z);
    }

    public void func_76654_b(int x, int y, int z, int meta) {
        blockMetadataArray.func_76581_a(x, y, z, meta);
    }

    /** True when the section holds no block but air. */
    public boolean func_76663_a() {
        return blockRefCount == 0;
    }

    public int func_76674_d(int x, int y, int z) {
        return blocklightArray.func_76582_a(x, y, z);
    }

    public void func_76677_d(int x, int y, int z, int value) {
        blocklightArray.func_76581_a(x, y, z, value);
    }

    public NibbleArray func_76661_k() {
        return blocklightArray;
    }
}
