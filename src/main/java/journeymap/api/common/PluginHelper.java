package journeymap.api.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import journeymap.api.client.impl.ClientAPI;
import journeymap.api.services.Services;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.common.Journeymap;

import org.jetbrains.annotations.ApiStatus;

/**
 * Finds the classes annotated with {@code @JourneyMapPlugin}, creates them and initialises them
 * with the API of their side.
 */
@ApiStatus.Internal
public class PluginHelper {
    /**
     * System property that turns on the development-only plugins, e.g.
     * {@code -Djourneymap.devPlugins=true}.
     */
    public static final String DEV_PLUGINS_PROPERTY = "journeymap.devPlugins";

    private static final PluginHelper INSTANCE = new PluginHelper();

    /**
     * Keyed by mod id, in discovery order. A plugin is listed before its initialize runs, so API
     * calls made from initialize already find it.
     */
    private final Map<String, IClientPlugin> clientPlugins = Collections.synchronizedMap(new LinkedHashMap<String, IClientPlugin>());
    private final AtomicBoolean clientPluginsLoaded = new AtomicBoolean();

    private PluginHelper() {
    }

    public static PluginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the development-only plugins may activate.
     */
    public static boolean isDevPluginEnabled() {
        return Boolean.getBoolean(DEV_PLUGINS_PROPERTY);
    }

    /**
     * Creates every client plugin found by the plugin scan and calls its initialize with
     * {@link ClientAPI#INSTANCE}. Runs once; later calls return the plugins already loaded. A plugin
     * that cannot be created, repeats a mod id or fails to initialise is logged and left out.
     *
     * @return the loaded client plugins by mod id
     */
    public Map<String, IClientPlugin> initClientPlugins() {
        if (!clientPluginsLoaded.compareAndSet(false, true)) {
            return getClientPlugins();
        }
        for (Class<?> pluginClass : Services.CLIENT_SERVICE.getClientPluginScanResult()) {
            IClientPlugin plugin;
            String modId;
            try {
                plugin = (IClientPlugin) pluginClass.getDeclaredConstructor().newInstance();
                modId = plugin.getModId();
            } catch (Throwable t) {
                Journeymap.getLogger().error("Could not create client plugin {}", pluginClass.getName(), t);
                continue;
            }
            if (clientPlugins.putIfAbsent(modId, plugin) != null) {
                Journeymap.getLogger().warn("Client plugin {} ignored: another plugin already uses mod id {}", pluginClass.getName(), modId);
                continue;
            }
            try {
                plugin.initialize(ClientAPI.INSTANCE);
                Journeymap.getLogger().info("Initialized client plugin {} for {}", pluginClass.getName(), modId);
            } catch (Throwable t) {
                clientPlugins.remove(modId);
                Journeymap.getLogger().error("Client plugin {} for {} failed to initialize", pluginClass.getName(), modId, t);
            }
        }
        return getClientPlugins();
    }

    /**
     * The loaded client plugins by mod id; empty until {@link #initClientPlugins()} has run.
     */
    public Map<String, IClientPlugin> getClientPlugins() {
        return Collections.unmodifiableMap(clientPlugins);
    }
}
