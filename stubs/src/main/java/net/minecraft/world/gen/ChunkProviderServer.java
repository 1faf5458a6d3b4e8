// Stand-in for Minecraft 1.7.10: the server world's chunk provider; here only its loaded chunks.
package net.minecraft.world.gen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class ChunkProviderServer implements IChunkProvider {
    /** The chunks currently loaded. */
    public List<Chunk> field_73245_g = new ArrayList<>();
}
