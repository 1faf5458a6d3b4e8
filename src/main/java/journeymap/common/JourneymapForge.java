/*
 * Forge entry point of the mod for both physical sides. Pre-init sets up networking, the admin
 * config and the server event listeners, and on a client it also creates and registers the client
 * handler. Init and post-init pass on to the client handler only if one exists. The server
 * lifecycle events are forwarded to the shared Journeymap instance, and each server start
 * registers the CreateWaypoint command.
 */
package journeymap.common;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartedEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;

import journeymap.client.JourneymapClientForge;
import journeymap.common.command.CreateWaypoint;
import journeymap.common.config.ForgeConfig;
import journeymap.common.event.ForgeServerEvents;
import journeymap.common.helpers.ForgeHooks;
import journeymap.common.network.core.CommonNetworkMod;
import journeymap.common.network.core.Side;
import journeymap.forge.network.ForgeNetworkTransport;

import net.minecraftforge.common.MinecraftForge;

@Mod(modid = "journeymap", name = "JourneyMap", version = "1.7.10-6.0.9", acceptableRemoteVersions = "*")
public class JourneymapForge {
    /**
     * Shared core object. It is given the admin config in pre-init and then receives the server
     * start, started and stopping calls.
     */
    private final Journeymap journeymap = new Journeymap();
    /**
     * Stays null on a dedicated server, so initialize and postInitialize do nothing there.
     */
    private JourneymapClientForge clientForge;

    @Mod.EventHandler
    public void preInitialize(FMLPreInitializationEvent event) {
        // Stores the annotation scan data in a static field for later use by ForgeHooks.
        ForgeHooks.asmDataTable = event.getAsmData();

        Side side = FMLCommonHandler.instance().getSide().isClient() ? Side.CLIENT : Side.SERVER;
        // Networking is set up first, with a transport for this side, and init is then called on
        // the static ForgeNetworkTransport.INSTANCE.
        new CommonNetworkMod(new ForgeNetworkTransport(side));
        ForgeNetworkTransport.INSTANCE.init();

        journeymap.setAdminConfig(new ForgeConfig());
        ForgeServerEvents serverEvents = new ForgeServerEvents();
        // In Forge 1.7.10, Forge events and FML events such as ticks and connections travel on
        // separate buses. Listeners are registered on both so they receive either kind.
        MinecraftForge.EVENT_BUS.register(serverEvents);
        FMLCommonHandler.instance().bus().register(serverEvents);

        if (FMLCommonHandler.instance().getSide().isClient()) {
            clientForge = new JourneymapClientForge();
            MinecraftForge.EVENT_BUS.register(clientForge);
            FMLCommonHandler.instance().bus().register(clientForge);
            // preInit runs after both registrations.
            clientForge.preInit(event);
        }
    }

    @Mod.EventHandler
    public void initialize(FMLInitializationEvent event) {
        if (clientForge != null) {
            clientForge.init(event);
        }
    }

    @Mod.EventHandler
    public void postInitialize(FMLPostInitializationEvent event) {
        if (clientForge != null) {
            clientForge.postInit(event);
        }
    }

    @Mod.EventHandler
    public void serverStartingEvent(FMLServerStartingEvent event) {
        journeymap.serverStarting(event.getServer());
        event.registerServerCommand(new CreateWaypoint());
    }

    @Mod.EventHandler
    public void serverStartedEvent(FMLServerStartedEvent event) {
        // Takes the server from FMLCommonHandler rather than from the event.
        journeymap.serverStarted(FMLCommonHandler.instance().getMinecraftServerInstance());
    }

    @Mod.EventHandler
    public void serverStoppingEvent(FMLServerStoppingEvent event) {
        journeymap.serverStopping(FMLCommonHandler.instance().getMinecraftServerInstance());
    }
}
