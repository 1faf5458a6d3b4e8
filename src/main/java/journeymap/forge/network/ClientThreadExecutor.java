package journeymap.forge.network;

import net.minecraft.client.Minecraft;

/**
 * Forwards inbound packets onto the Minecraft client thread so handlers that touch rendering, sounds, or GUI API can
 * run safely.
 */
final class ClientThreadExecutor
{
    private ClientThreadExecutor()
    {
    }

    static void schedule(Runnable runnable)
    {
        // The returned future is ignored, so callers get no result or completion signal.
        Minecraft.func_71410_x().func_152344_a(runnable);
    }
}
