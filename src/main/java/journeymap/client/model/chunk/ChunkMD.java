package journeymap.client.model.chunk;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

import journeymap.common.chunk.JMChunkSnapshot;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

/**
 * Map metadata for a chunk of the client's world, read from the live chunk.
 * <p>
 * The chunk is held weakly unless forceRetain is set, so a ChunkMD in a cache does not keep an
 * unloaded chunk alive; {@link #hasChunk()} turns false once it is gone. "Local" coordinates are
 * 0..15 within the chunk, "world" coordinates are block coordinates.
 */
public class ChunkMD {
    private final WeakReference<Chunk> chunkReference;
    /** Holds the chunk strongly when forceRetain is set. */
    private final Chunk retainedChunk;
    private final ChunkCoordIntPair coord;
    private final World world;

    public ChunkMD(Chunk chunk, boolean forceRetain) {
        this.chunkReference = new WeakReference<>(chunk);
        // The strong field is never read; it only keeps the weak reference from being cleared.
        // Left null, the chunk can be collected.
        this.retainedChunk = forceRetain ? chunk : null;
        // The coordinates and world are copied now so they stay readable after the chunk is
        // collected.
        this.coord = new ChunkCoordIntPair(chunk.field_76635_g, chunk.field_76647_h);
        this.world = chunk.field_76637_e;
    }

    @Nullable
    private Chunk getChunk() {
        return chunkReference.get();
    }

    /** Whether there is block data to read. */
    public boolean hasChunk() {
        return chunkReference.get() != null;
    }

    /** Whether the data comes from a chunk of the world (not a snapshot). */
    public boolean hasLevelChunk() {
        return hasChunk();
    }

    /** The snapshot the data comes from; null for a live chunk, which is read directly. */
    @Nullable
    public JMChunkSnapshot getSnapshot() {
        return null;
    }

    public ChunkCoordIntPair getCoord() {
        return coord;
    }

    public World getWorld() {
        return world;
    }

    /** The lowest y of the world. */
    public int getMinY() {
        return 0;
    }

    public int toWorldX(int localX) {
        // Chunk 3 with local 5 gives 53; chunk -1 with local 5 gives -11.
        return (coord.field_77276_a << 4) + localX;
    }

    public int toWorldZ(int localZ) {
        return (coord.field_77275_b << 4) + localZ;
    }

    public Block getBlock(int localX, int y, int localZ) {
        // Read once into a local so the chunk cannot vanish between the null check and the read.
        Chunk chunk = getChunk();
        return chunk == null ? Blocks.field_150350_a : chunk.func_150810_a(localX, y, localZ);
    }

    public int getBlockMeta(int localX, int y, int localZ) {
        Chunk chunk = getChunk();
        return chunk == null ? 0 : chunk.func_76628_c(localX, y, localZ);
    }

    public Block getBlockWorld(int worldX, int y, int worldZ) {
        // & 0xF takes the local position for negatives too: -11 & 15 = 5.
        return getBlock(worldX & 0xF, y, worldZ & 0xF);
    }

    public int getBlockMetaWorld(int worldX, int y, int worldZ) {
        return getBlockMeta(worldX & 0xF, y, worldZ & 0xF);
    }

    /** The biome of the column at world x, z; null without a chunk or a known biome. */
    @Nullable
    public BiomeGenBase getBiomeHolder(int worldX, int worldZ) {
        Chunk chunk = getChunk();
        if (chunk == null) {
            return null;
        }
        // The index is z * 16 + x, and & 255 reads the entry as 0..255. Local x 5, z 2 gives index
        // 37.
        return BiomeGenBase.func_150568_d(chunk.func_76605_m()[(worldZ & 0xF) << 4 | (worldX & 0xF)] & 255);
    }

    public int getPrecipitationHeight(int localX, int localZ) {
        Chunk chunk = getChunk();
        return chunk == null ? getMinY() : chunk.func_76626_d(localX, localZ);
    }

    public int getPrecipitationHeightWorld(int worldX, int worldZ) {
        return getPrecipitationHeight(worldX & 0xF, worldZ & 0xF);
    }

    /** The y above the column's highest block at world x, z. */
    public int getHeight(int worldX, int worldZ) {
        Chunk chunk = getChunk();
        return chunk == null ? getMinY() : chunk.func_76611_b(worldX & 0xF, worldZ & 0xF);
    }

    /** The block light (0..15) at the local position. */
    public int getSavedLightValue(int localX, int y, int localZ) {
        Chunk chunk = getChunk();
        // y >> 4 is the section: y 70 is section 4, row 6. y -1 gives section -1 and light 0, as
        // does a y past the last section.
        if (chunk == null || y >> 4 < 0 || y >> 4 >= chunk.func_76587_i().length) {
            return 0;
        }
        ExtendedBlockStorage storage = chunk.func_76587_i()[y >> 4];
        // A missing section reads as 0.
        return storage == null ? 0 : storage.func_76674_d(localX, y & 0xF, localZ);
    }

    public boolean canBlockSeeTheSky(int localX, int y, int localZ) {
        Chunk chunk = getChunk();
        return chunk != null && chunk.func_76619_d(localX, y, localZ);
    }

    @Override
    public String toString() {
        return "ChunkMD" + coord;
    }
}
