package journeymap.client.world;

import journeymap.client.data.DataCache;
import journeymap.client.model.chunk.ChunkMD;
import journeymap.client.model.chunk.ChunkRenderContext;

import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.biome.BiomeGenBase;

/**
 * Reads the client's world through {@link DataCache}'s chunk metadata, or, while a chunk is
 * rendered, through its {@link ChunkRenderContext} (which knows the chunk rendered from a
 * snapshot).
 */
public enum JmBlockAccess {
    INSTANCE;

    /** Columns on each side blended into a biome tint. */
    private static final int BLEND_RADIUS = 1;

    /**
     * The resolver's colour averaged over the columns around world x, z (a square of
     * 2×{@value #BLEND_RADIUS}+1 columns) whose biome is known; plains' colour when none is.
     */
    public int getBlockTint(int x, int y, int z, ColorResolver colorResolver) {
        // Channel sums over up to 9 columns; count is how many had a loaded biome.
        int r = 0, g = 0, b = 0, count = 0;
        for (int dx = -BLEND_RADIUS; dx <= BLEND_RADIUS; dx++) {
            for (int dz = -BLEND_RADIUS; dz <= BLEND_RADIUS; dz++) {
                BiomeGenBase biome = getBiome(x + dx, z + dz);
                if (biome == null) {
                    continue;
                }
                int color = colorResolver.getColor(biome, x + dx, z + dz);
                // Only the RGB channels are summed; the result carries no alpha byte.
                r += color >> 16 & 0xFF;
                g += color >> 8 & 0xFF;
                b += color & 0xFF;
                count++;
            }
        }
        if (count == 0) {
            // No neighbouring biome is loaded, so the plains colour at x, z is used.
            return colorResolver.getColor(BiomeGenBase.field_76772_c, x, z);
        }
        // Integer division rounds down: red 10 and 11 average to 10.
        return (r / count) << 16 | (g / count) << 8 | (b / count);
    }

    private BiomeGenBase getBiome(int x, int z) {
        // x >> 4 floors, so block -1 lies in chunk -1, not 0.
        ChunkMD chunkMD = ChunkRenderContext.instance().getChunkMD(ChunkCoordIntPair.func_77272_a(x >> 4, z >> 4));
        return chunkMD == null || !chunkMD.hasChunk() ? null : chunkMD.getBiomeHolder(x, z);
    }
}
