// Stand-in for Minecraft 1.7.10: a loaded 16x16 column of the world: where it is, whether its terrain is populated, its sections, height map and biomes.
package net.minecraft.world.chunk;

import java.util.Arrays;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

public class Chunk {
    public final World field_76637_e;
    /** The chunk's x and z, in chunks. */
    public final int field_76635_g;
    public final int field_76647_h;
    /** Whether terrain population (ores, trees, structures) has run; false while it waits for its neighbours. */
    public boolean field_76646_k;
    /** The 16 sections from y 0 up; null where the section holds only air. */
    private final ExtendedBlockStorage[] storageArrays = new ExtendedBlockStorage[16];
    /** Per column (z << 4 | x): the y above the highest block that is not air. */
    public int[] field_76634_f = new int[256];
    /** Per column (z << 4 | x): the biome id. */
    private final byte[] blockBiomeArray = new byte[256];

    public Chunk(World world, int x, int z) {
        this.field_76637_e = world;
        this.field_76635_g = x;
        this.field_76647_h = z;
        Arrays.fill(blockBiomeArray, (byte) -1);
    }

    public ExtendedBlockStorage[] func_76587_i() {
        return storageArrays;
    }

    public byte[] func_76605_m() {
        return blockBiomeArray;
    }

    public Block func_150810_a(int x, int y, int z) {
        if (y >> 4 >= 0 && y >> 4 < storageArrays.length) {
            ExtendedBlockStorage storage = storageArrays[y >> 4];
            if (storage != null) {
                return storage.func_150819_a(x, y & 15, z);
            }
        }
        return Blocks.field_150350_a;
    }

    public int func_76628_c(int x, int y, int z) {
        if (y >> 4 >= 0 && y >> 4 < storageArrays.length) {
            ExtendedBlockStorage storage = storageArrays[y >> 4];
            if (storage != null) {
                return storage.func_76665_b(x, y & 15, z);
            }
        }
        return 0;
    }

    /** Sets the block and its metadata at the local position and updates the column's height. */
    public boolean func_150807_a(int x, int y, int z, Block block, int meta) {
        ExtendedBlockStorage storage = storageArrays[y >> 4];
        if (storage == null) {
            if (block == Blocks.field_150350_a) {
                return false;
            }
            storage = storageArrays[y >> 4] = new ExtendedBlockStorage();
        }
        storage.func_150818_a(x, y & 15, z, block);
        storage.func_76654_b(x, y & 15, z, meta);
        int top = field_76634_f[z << 4 | x];
        if (block != Blocks.field_150350_a && y >= top) {
            top = y + 1;
        } else if (block == Blocks.field_150350_a && y == top - 1) {
            while (top > 0 && func_150810_a(x, top - 1, z) == Blocks.field_150350_a) {
                top--;
            }
        }
        field_76634_f[z << 4 | x] = top;
        return true;
    }

    /**
     * Takes the source chunk's blocks, metadata, light, height map and biomes as copies: what the
     * server's chunk data packet brings the client's chunk.
     */
    public void fillFrom(Chunk source) {
        for (int i = 0; i < storageArrays.length; i++) {
            ExtendedBlockStorage storage = source.storageArrays[i];
            storageArrays[i] = storage == null ? null : new ExtendedBlockStorage(storage);
        }
        field_76634_f = source.field_76634_f.clone();
        System.arraycopy(source.blockBiomeArray, 0, blockBiomeArray, 0, blockBiomeArray.length);
    }

    public int func_76611_b(int x, int z) {
        return field_76634_f[z << 4 | x];
    }

    /** Where rain and snow stop in the column: here the height map's value. */
    public int func_76626_d(int x, int z) {
        return func_76611_b(x, z);
    }

    public boolean func_76619_d(int x, int y, int z) {
        return y >= field_76634_f[z << 4 | x];
    }
}
