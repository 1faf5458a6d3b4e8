/*
 * Every color method forwards its arguments unchanged to ModBlockDelegate's default proxy. The
 * class keeps a single instance, created on first request, and holds no state of its own.
 */
package journeymap.client.mod.vanilla;

import journeymap.client.mod.IBlockColorProxy;
import journeymap.client.mod.ModBlockDelegate;
import journeymap.client.model.block.BlockMD;
import journeymap.client.model.chunk.ChunkMD;

import org.jetbrains.annotations.Nullable;

public class PetalBlockProxy implements IBlockColorProxy
{
    private static PetalBlockProxy INSTANCE;

    /**
     * Creates the instance on first call and returns that same one afterward.
     */
    public static PetalBlockProxy getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new PetalBlockProxy();
        }
        return INSTANCE;
    }

    @Override
    public int deriveBlockColor(BlockMD blockMD)
    {
        return ModBlockDelegate.INSTANCE.getDefaultBlockColorProxy().deriveBlockColor(blockMD);
    }

    @Override
    @Nullable
    public int deriveBlockColor(BlockMD blockMD, @Nullable ChunkMD chunkMD, int x, int y, int z)
    {
        return ModBlockDelegate.INSTANCE.getDefaultBlockColorProxy().deriveBlockColor(blockMD, chunkMD, x, y, z);
    }

    @Override
    public int getBlockColor(ChunkMD chunkMD, BlockMD blockMD, int x, int y, int z)
    {
        return ModBlockDelegate.INSTANCE.getDefaultBlockColorProxy().getBlockColor(chunkMD, blockMD, x, y, z);
    }
}
