// Stand-in for Minecraft 1.7.10: the server world's chunk provider; here only its loaded chunks.
package net.minecraft.world.gen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class ChunkProviderServer implements IChunkProvider {
    /** The chunks currently loaded. */
    public List<Chunk> field_73245_g = new ArrayList<>();

    @Override
    public boolean func_73149_a(int x, int z) {
        return func_73154_d(x, z) != null;
    }

    /** The loaded chunk, or null: nothing is generated here. */
    @Override
    public Chunk func_73154_d(int x, int z) {
        for (Chunk chunk : field_73245_g) {
            if (chunk.field_76635_g == x && chunk.field_76647_h == z) {
                return chunk;
            }
        }
        return null;
    }
}
