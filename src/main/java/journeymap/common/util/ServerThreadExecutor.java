package journeymap.common.util;

import cpw.mods.fml.common.FMLCommonHandler;

/**
 * Runs a task on the server's main thread.
 */
public final class ServerThreadExecutor {
    private ServerThreadExecutor() {
    }

    /**
     * Use this for work that must run on the server's main thread, whichever thread calls it.
     */
    public static void schedule(Runnable runnable) {
        FMLCommonHandler.instance().getMinecraftServerInstance().func_152344_a(runnable);
    }
}
