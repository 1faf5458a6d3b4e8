package journeymap.client.mod;

import journeymap.client.model.block.BlockMD;
import journeymap.client.model.chunk.ChunkMD;

import org.jetbrains.annotations.Nullable;

/**
 * Works out the colour (0xRRGGBB) a block shows on the map.
 */
public interface IBlockColorProxy {
    /** The block's own colour, wherever it is. */
    int deriveBlockColor(BlockMD blockMD);

    /** The block's own colour at the position (world coordinates); chunkMD may be null. */
    int deriveBlockColor(BlockMD blockMD, @Nullable ChunkMD chunkMD, int x, int y, int z);

    /** The colour the block shows at the position, biome tints included. */
    int getBlockColor(ChunkMD chunkMD, BlockMD blockMD, int x, int y, int z);
}
