package journeymap.api.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;

import journeymap.api.client.impl.ClientAPI;
import journeymap.api.plugins.IDevOnlyPlugin;
import journeymap.api.server.ServerAPI;
import journeymap.api.services.Services;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.server.IServerPlugin;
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

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final PluginHelper INSTANCE = new PluginHelper();

    /**
     * Keyed by mod id, in discovery order. A plugin is listed before its initialize runs, so API
     * calls made from initialize already find it.
     */
    private final Map<String, IClientPlugin> clientPlugins = Collections.synchronizedMap(new LinkedHashMap<String, IClientPlugin>());
    /**
     * compareAndSet lets exactly one caller run the client load. A concurrent caller returns at
     * once and may see the map while it is still filling.
     */
    private final AtomicBoolean clientPluginsLoaded = new AtomicBoolean();
    /** The current server's plugins, keyed by mod id. */
    private final Map<String, IServerPlugin> serverPlugins = Collections.synchronizedMap(new LinkedHashMap<String, IServerPlugin>());

    private PluginHelper() {
    }

    public static PluginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the development-only plugins may activate.
     */
    public static boolean isDevPluginEnabled() {
        // True only when the property is set to "true", ignoring case. Unset or any other value
        // means off. It is read on every call.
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
        // The flag is set before loading, so a plugin whose initialize calls this again gets the
        // current map instead of starting a second load.
        if (!clientPluginsLoaded.compareAndSet(false, true)) {
            return getClientPlugins();
        }
        load("client", Services.CLIENT_SERVICE.getClientPluginScanResult(), clientPlugins,
                IClientPlugin::getModId, plugin -> plugin.initialize(ClientAPI.INSTANCE));
        return getClientPlugins();
    }

    /**
     * Creates every server plugin found by the plugin scan and calls its initialize with
     * {@link ServerAPI#INSTANCE}. Runs at each server start, with new instances, as the plugins
     * hold on to the server they were started for; failures are handled as for client plugins.
     */
    public void initServerPlugins() {
        // Cleared first, so plugins created for the previous server do not stay next to the new
        // ones.
        serverPlugins.clear();
        load("server", Services.COMMON_SERVICE.getServerPluginScanResult(), serverPlugins,
                IServerPlugin::getModId, plugin -> plugin.initialize(ServerAPI.INSTANCE));
    }

    /**
     * Development-only plugins are skipped unless {@link #isDevPluginEnabled()}.
     */
    @SuppressWarnings("unchecked")
    private static <P> void load(String side, List<Class<?>> pluginClasses, Map<String, P> plugins,
                                 Function<P, String> modIdOf, Consumer<P> initialize) {
        for (Class<?> pluginClass : pluginClasses) {
            // Checked before construction, so a disabled development plugin's constructor never
            // runs.
            if (IDevOnlyPlugin.class.isAssignableFrom(pluginClass) && !isDevPluginEnabled()) {
                Journeymap.getLogger().debug("Skipped development {} plugin {}", side, pluginClass.getName());
                continue;
            }
            P plugin;
            String modId;
            try {
                // Needs a no-argument constructor. If it is missing, inaccessible or throws, the
                // plugin is logged and skipped.
                plugin = (P) pluginClass.getDeclaredConstructor().newInstance();
                // Inside the try because the cast is unchecked. A class of the wrong type fails
                // here with ClassCastException, as does a throwing getModId.
                modId = modIdOf.apply(plugin);
            } catch (Throwable t) {
                Journeymap.getLogger().error("Could not create {} plugin {}", side, pluginClass.getName(), t);
                continue;
            }
            // The first plugin in scan order keeps the mod id. A later one is never initialised.
            if (plugins.putIfAbsent(modId, plugin) != null) {
                Journeymap.getLogger().warn("{} plugin {} ignored: another plugin already uses mod id {}", side, pluginClass.getName(), modId);
                continue;
            }
            try {
                initialize.accept(plugin);
                Journeymap.getLogger().info("Initialized {} plugin {} for {}", side, pluginClass.getName(), modId);
            } catch (Throwable t) {
                // Unlisted on failure. Anything its initialize already did through the API stays
                // done.
                plugins.remove(modId);
                Journeymap.getLogger().error("{} plugin {} for {} failed to initialize", side, pluginClass.getName(), modId, t);
            }
        }
    }

    /**
     * The loaded client plugins by mod id; empty until {@link #initClientPlugins()} has run.
     */
    public Map<String, IClientPlugin> getClientPlugins() {
        // A live read-only view, not a copy: later additions show through it.
        return Collections.unmodifiableMap(clientPlugins);
    }
}
