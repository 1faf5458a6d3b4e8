package journeymap.client;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import journeymap.api.common.PluginHelper;
import journeymap.client.command.JmForgeClientCommand;
import journeymap.common.Journeymap;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.ClientCommandHandler;

/**
 * The client side of the mod: set up at pre-init, init and post-init, and registered on both
 * event buses for the client's game events.
 */
public class JourneymapClientForge {
    public void preInit(FMLPreInitializationEvent event) {
        Journeymap.getLogger().info("Client pre-init");
        new JourneymapClient();
    }

    public void init(FMLInitializationEvent event) {
        ClientCommandHandler.instance.func_71560_a(new JmForgeClientCommand());
        PluginHelper.getInstance().initClientPlugins();
    }

    public void postInit(FMLPostInitializationEvent event) {
        Journeymap.getLogger().info("Client post-init");
    }

    /**
     * The event may come from the network thread, so the work is handed to the client thread.
     */
    @SubscribeEvent
    public void onClientConnected(FMLNetworkEvent.ClientConnectedToServerEvent event) {
        boolean isLocal = event.isLocal;
        Minecraft.func_71410_x().func_152344_a(() -> JourneymapClient.getInstance().onConnected(isLocal));
    }

    @SubscribeEvent
    public void onClientDisconnected(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
        Minecraft.func_71410_x().func_152344_a(() -> JourneymapClient.getInstance().onDisconnected());
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            JourneymapClient.getInstance().performMainThreadTasks();
        }
    }
}
