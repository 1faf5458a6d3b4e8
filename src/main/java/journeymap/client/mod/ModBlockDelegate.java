package journeymap.client.mod;

import journeymap.client.mod.vanilla.VanillaBlockColorProxy;

/**
 * Hands out the colour proxies for blocks.
 */
public enum ModBlockDelegate {
    INSTANCE;

    private final IBlockColorProxy defaultBlockColorProxy = new VanillaBlockColorProxy();

    /** The proxy for blocks that have no proxy of their own: vanilla colouring. */
    public IBlockColorProxy getDefaultBlockColorProxy() {
        return defaultBlockColorProxy;
    }
}
