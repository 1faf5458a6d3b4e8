// Stand-in for Minecraft 1.7.10: what hands a world its chunks.
package net.minecraft.world.chunk;

public interface IChunkProvider {
    /** Whether the chunk at chunk x, z is loaded. */
    boolean func_73149_a(int x, int z);

    /** The chunk at chunk x, z. */
    Chunk func_73154_d(int x, int z);
}
