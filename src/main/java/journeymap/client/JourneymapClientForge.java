package journeymap.client;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import journeymap.api.client.impl.InfoSlotFactory;
import journeymap.api.common.PluginHelper;
import journeymap.api.services.EventBus;
import journeymap.api.v2.client.event.RegistryEvent;
import journeymap.client.command.JmForgeClientCommand;
import journeymap.client.event.handlers.KeybindingHandler;
import journeymap.client.event.handlers.ScreenEventHandler;
import journeymap.client.event.handlers.WaypointBeaconHandler;
import journeymap.client.event.handlers.keymapping.KeyRegistrationWrapper;
import journeymap.client.model.region.LodRegionCache;
import journeymap.client.ui.minimap.MiniMap;
import journeymap.common.Journeymap;
import journeymap.common.util.PlayerRadarManager;
import journeymap.common.migrate.Migrate59to60;
import journeymap.common.migrate.Migration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

/**
 * The client side of the mod: set up at pre-init, init and post-init, and registered on both
 * event buses for the client's game events.
 */
public class JourneymapClientForge {
    public void preInit(FMLPreInitializationEvent event) {
        Journeymap.getLogger().info("Client pre-init");
        // Config properties are loaded at pre-init, before init registers the handlers, hotkeys
        // and plugins.
        new JourneymapClient().loadConfigProperties();
        // The migration's tasks also run at pre-init, so they finish before anything in init
        // starts.
        new Migration(new Migrate59to60()).performTasks();
    }

    public void init(FMLInitializationEvent event) {
        ClientCommandHandler.instance.func_71560_a(new JmForgeClientCommand());
        MinecraftForge.EVENT_BUS.register(ScreenEventHandler.getInstance());
        MinecraftForge.EVENT_BUS.register(new WaypointBeaconHandler());
        registerKeyBindings();
        PluginHelper.getInstance().initClientPlugins();
        // Posted after the plugins are initialised, with a new factory for the info slots.
        EventBus.post(new RegistryEvent.InfoSlotRegistryEvent(new InfoSlotFactory()));
        // The region cache is set up last, after every handler and plugin is in place.
        LodRegionCache.INSTANCE.init();
    }

    /**
     * Gives each of the mod's hotkeys a KeyBinding in the game's options, in its category; a hotkey
     * without a default key (-1) is unbound (0). The game finds an in-game binding by key code, one
     * per code, so GUI-only hotkeys go first and a GUI hotkey sharing a key (B for waypoints) does
     * not take it from the in-game one; GUI hotkeys are matched by their own code.
     */
    private void registerKeyBindings() {
        List<KeyRegistrationWrapper> wrappers = new ArrayList<>(KeybindingHandler.getInstance().getKeyBindings().values());
        // The key is false for GUI hotkeys and true for the rest, and false sorts first; the sort
        // is stable, so each group keeps the handler's order.
        wrappers.sort(Comparator.comparing(wrapper -> wrapper.context() != KeyRegistrationWrapper.Context.GUI));
        for (KeyRegistrationWrapper wrapper : wrappers) {
            // Math.max turns every negative code, not only -1, into 0; any other code passes
            // unchanged.
            KeyBinding keyBinding = new KeyBinding(wrapper.description(), Math.max(wrapper.keyCode(), 0), wrapper.category());
            wrapper.setKeyBinding(keyBinding);
            ClientRegistry.registerKeyBinding(keyBinding);
        }
    }

    public void postInit(FMLPostInitializationEvent event) {
        Journeymap.getLogger().info("Client post-init");
    }

    /**
     * The event may come from the network thread, so the work is handed to the client thread.
     */
    @SubscribeEvent
    public void onClientConnected(FMLNetworkEvent.ClientConnectedToServerEvent event) {
        // The flag is copied out of the event, so the queued task holds only a boolean.
        boolean isLocal = event.isLocal;
        Minecraft.func_71410_x().func_152344_a(() -> JourneymapClient.getInstance().onConnected(isLocal));
    }

    @SubscribeEvent
    public void onClientDisconnected(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
        // Handed to the client thread like the connect.
        Minecraft.func_71410_x().func_152344_a(() -> JourneymapClient.getInstance().onDisconnected());
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase, so this work runs once per tick rather than twice.
        if (event.phase == TickEvent.Phase.END) {
            // In game (no screen open) the presses counted this tick run the hotkeys' actions.
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71462_r == null && mc.field_71439_g != null) {
                KeybindingHandler.getInstance().consume();
            }
            // Main-thread tasks run before mapping tasks in each tick.
            JourneymapClient.getInstance().performMainThreadTasks();
            JourneymapClient.getInstance().performMappingTasks();
            // Skipped while the field is null, because the list passed below is read from it.
            if (mc.field_71441_e != null) {
                PlayerRadarManager.getInstance().updatePlayers(mc.field_71441_e.field_73010_i, mc.field_71439_g);
            }
        }
    }

    /** The minimap is drawn on the in-game overlay, after the rest of it. */
    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // The Post for ALL comes once, after the whole overlay, so the minimap is drawn once per
        // frame and not once per element.
        if (event.type == RenderGameOverlayEvent.ElementType.ALL) {
            MiniMap.drawOnHud(event.resolution.func_78326_a(), event.resolution.func_78328_b());
        }
    }
}
