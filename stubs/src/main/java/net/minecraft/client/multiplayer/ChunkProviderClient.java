// Stand-in for Minecraft 1.7.10: the chunks the client has received from the server.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class ChunkProviderClient implements IChunkProvider {
    private final World world;
    private final Map<Long, Chunk> chunkMapping = new HashMap<>();
    /** Handed out for chunks not loaded, as the client's empty chunk. */
    private final Chunk blankChunk;

    public ChunkProviderClient(World world) {
        this.world = world;
        // A plain Chunk here, where 1.7.10 makes an EmptyChunk.
        this.blankChunk = new Chunk(world, 0, 0);
    }

    @Override
    public boolean func_73149_a(int x, int z) {
        // Only loaded chunks count here; 1.7.10 answers true for any chunk.
        return chunkMapping.containsKey(ChunkCoordIntPair.func_77272_a(x, z));
    }

    @Override
    public Chunk func_73154_d(int x, int z) {
        Chunk chunk = chunkMapping.get(ChunkCoordIntPair.func_77272_a(x, z));
        return chunk == null ? blankChunk : chunk;
    }

    /** Loads an empty chunk at chunk x, z (the server's data then fills it). */
    public Chunk func_73158_c(int x, int z) {
        Chunk chunk = new Chunk(world, x, z);
        chunkMapping.put(ChunkCoordIntPair.func_77272_a(x, z), chunk);
        chunk.field_76646_k = true;
        return chunk;
    }
}
