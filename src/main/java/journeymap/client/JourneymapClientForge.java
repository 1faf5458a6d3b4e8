package journeymap.client;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

import journeymap.client.command.JmForgeClientCommand;
import journeymap.common.Journeymap;

import net.minecraftforge.client.ClientCommandHandler;

/**
 * The client side of the mod: set up at pre-init, init and post-init, and registered on both
 * event buses for the client's game events.
 */
public class JourneymapClientForge {
    public void preInit(FMLPreInitializationEvent event) {
        Journeymap.getLogger().info("Client pre-init");
    }

    public void init(FMLInitializationEvent event) {
        ClientCommandHandler.instance.func_71560_a(new JmForgeClientCommand());
    }

    public void postInit(FMLPostInitializationEvent event) {
        Journeymap.getLogger().info("Client post-init");
    }
}
