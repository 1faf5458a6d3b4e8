package journeymap.client.mod;

import journeymap.client.mod.vanilla.BirchLeavesBlockProxy;
import journeymap.client.mod.vanilla.SpruceLeavesBlockProxy;
import journeymap.client.mod.vanilla.VanillaBlockColorProxy;
import journeymap.client.model.block.BlockMD;

import net.minecraft.init.Blocks;

/**
 * Hands out the colour proxies for blocks.
 */
public enum ModBlockDelegate {
    INSTANCE;

    /**
     * Only one instance is handed out: VanillaBlockColorProxy.getBlockColor tints leaves only when
     * the proxy returned here is itself, compared by identity.
     */
    private final IBlockColorProxy defaultBlockColorProxy = new VanillaBlockColorProxy();

    /** The proxy for blocks that have no proxy of their own: vanilla colouring. */
    public IBlockColorProxy getDefaultBlockColorProxy() {
        return defaultBlockColorProxy;
    }

    /**
     * The block's proxy: birch and spruce leaves (leaves of variant 2 and 1) have their own, which
     * keep their fixed colours; the rest are coloured the vanilla way.
     */
    public IBlockColorProxy getBlockColorProxy(BlockMD blockMD) {
        if (blockMD.getBlock() == Blocks.field_150362_t) {
            // Only the two low bits pick the variant and higher bits are ignored, so meta 6 is
            // treated like 2 and meta 5 like 1.
            switch (blockMD.getMeta() & 3) {
                case 1:
                    return SpruceLeavesBlockProxy.getInstance();
                case 2:
                    return BirchLeavesBlockProxy.getInstance();
                default:
                    break;
            }
        }
        return defaultBlockColorProxy;
    }
}
