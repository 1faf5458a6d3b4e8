/*
 * Colors one leaf variant: the Blocks.field_150362_t block whose metadata has 2 in its low two
 * bits. Its sprite color is tinted with the fixed value from ColorizerFoliage.func_77469_b. Both
 * deriveBlockColor forms use the same check and the same fallbacks, and blocks that fail the check
 * are passed to the default proxy from ModBlockDelegate. getBlockColor always forwards to the
 * default proxy.
 */
package journeymap.client.mod.vanilla;

import journeymap.client.cartography.color.RGB;
import journeymap.client.mod.IBlockColorProxy;
import journeymap.client.mod.ModBlockDelegate;
import journeymap.client.model.block.BlockFlag;
import journeymap.client.model.block.BlockMD;
import journeymap.client.model.chunk.ChunkMD;
import journeymap.common.Journeymap;
import journeymap.common.log.LogFormatter;

import net.minecraft.init.Blocks;
import net.minecraft.world.ColorizerFoliage;

import org.jetbrains.annotations.Nullable;

public class BirchLeavesBlockProxy implements IBlockColorProxy
{
    // Birch
    private static boolean isBirchLeaves(BlockMD blockMD)
    {
        // Masking with 3 keeps only the low two bits. So meta 6 (binary 110) gives 2 and matches,
        // while meta 5 (binary 101) gives 1 and does not.
        return blockMD.getBlock() == Blocks.field_150362_t && (blockMD.getMeta() & 3) == 2;
    }

    private static BirchLeavesBlockProxy INSTANCE;

    /**
     * Creates the instance on first call and returns that same one afterward.
     */
    public static BirchLeavesBlockProxy getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new BirchLeavesBlockProxy();
        }
        return INSTANCE;
    }

    @Override
    public int deriveBlockColor(BlockMD blockMD)
    {
        if (isBirchLeaves(blockMD))
        {
            try
            {
                Integer color = VanillaBlockColorProxy.getSpriteColor(blockMD, null);
                // With no sprite color, the untinted material color is used instead.
                if (color == null)
                {
                    return VanillaBlockColorProxy.getMaterialColor(blockMD);
                }
                return RGB.tint(color, ColorizerFoliage.func_77469_b());
            }
            catch (Throwable e)
            {
                Journeymap.getLogger().error("Error deriving color for {}: {}", blockMD, LogFormatter.toPartialString(e));
                blockMD.addFlags(BlockFlag.Error);
                return VanillaBlockColorProxy.getMaterialColor(blockMD);
            }
        }
        // Blocks that are not this leaf variant get whatever color the default proxy derives.
        return ModBlockDelegate.INSTANCE.getDefaultBlockColorProxy().deriveBlockColor(blockMD);
    }

    @Override
    public int deriveBlockColor(BlockMD blockMD, @Nullable ChunkMD chunkMD, int x, int y, int z)
    {
        if (isBirchLeaves(blockMD))
        {
            try
            {
                // Passes the chunk and coordinates to the sprite lookup, but the tint applied
                // afterward is the same fixed value for every position.
                Integer color = VanillaBlockColorProxy.getSpriteColor(blockMD, null, chunkMD, x, y, z);
                if (color == null)
                {
                    return VanillaBlockColorProxy.getMaterialColor(blockMD);
                }
                return RGB.tint(color, ColorizerFoliage.func_77469_b());
            }
            catch (Throwable e)
            {
                Journeymap.getLogger().error("Error deriving color for {}: {}", blockMD, LogFormatter.toPartialString(e));
                blockMD.addFlags(BlockFlag.Error);
                return VanillaBlockColorProxy.getMaterialColor(blockMD);
            }
        }
        return ModBlockDelegate.INSTANCE.getDefaultBlockColorProxy().deriveBlockColor(blockMD, chunkMD, x, y, z);
    }

    @Override
    public int getBlockColor(ChunkMD chunkMD, BlockMD blockMD, int x, int y, int z)
    {
        // No leaf handling here; every block goes to the default proxy.
        return ModBlockDelegate.INSTANCE.getDefaultBlockColorProxy().getBlockColor(chunkMD, blockMD, x, y, z);
    }
}
