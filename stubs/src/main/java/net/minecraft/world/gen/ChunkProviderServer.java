// Stand-in for Minecraft 1.7.10: the server world's chunk provider: its loaded chunks, the generator making new ones.
package net.minecraft.world.gen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class ChunkProviderServer implements IChunkProvider {
    /** The chunks currently loaded. */
    public List<Chunk> field_73245_g = new ArrayList<>();
    private final IChunkProvider generator;

    public ChunkProviderServer(IChunkProvider generator) {
        this.generator = generator;
    }

    /** Whether the chunk is loaded. */
    @Override
    public boolean func_73149_a(int x, int z) {
        return loaded(x, z) != null;
    }

    /** The chunk, loaded (generated) first when it is not. */
    @Override
    public Chunk func_73154_d(int x, int z) {
        Chunk chunk = loaded(x, z);
        return chunk == null ? func_73158_c(x, z) : chunk;
    }

    /** Loads the chunk: here the generator makes it. */
    public Chunk func_73158_c(int x, int z) {
        // No saved chunk is read and none is populated here, unlike the game's provider.
        Chunk chunk = generator.func_73154_d(x, z);
        field_73245_g.add(chunk);
        return chunk;
    }

    private Chunk loaded(int x, int z) {
        for (Chunk chunk : field_73245_g) {
            if (chunk.field_76635_g == x && chunk.field_76647_h == z) {
                return chunk;
            }
        }
        return null;
    }
}
