package journeymap.common;

import journeymap.api.common.PluginHelper;
import journeymap.common.config.ForgeConfig;
import journeymap.common.network.dispatch.NetworkDispatcher;
import journeymap.common.network.handler.ServerWaypointHandler;
import journeymap.common.version.Version;

import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The mod's common core: the one instance the @Mod class creates, the logger, and the server
 * lifecycle.
 */
public class Journeymap {
    public static final String MOD_ID = "journeymap";
    /** The mod's version, as in the @Mod annotation's "1.7.10-6.0.9" after the Minecraft version. */
    public static final Version JM_VERSION = Version.from("6.0.9");
    private static final Logger LOGGER = LogManager.getLogger(MOD_ID);
    private static Journeymap instance;

    private ForgeConfig adminConfig;
    private final NetworkDispatcher dispatcher = new NetworkDispatcher();
    /** Long-lived: it remembers each player's active waypoint scope. */
    private final ServerWaypointHandler serverWaypointHandler = new ServerWaypointHandler();

    public Journeymap() {
        instance = this;
    }

    public static Journeymap getInstance() {
        return instance;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    /** Sends the server's packets to players. */
    public NetworkDispatcher getDispatcher() {
        return dispatcher;
    }

    /** Handles the waypoint packets players send to the server. */
    public ServerWaypointHandler getServerWaypointHandler() {
        return serverWaypointHandler;
    }

    public void setAdminConfig(ForgeConfig adminConfig) {
        this.adminConfig = adminConfig;
    }

    /** The server's settings, as read at the last server start. */
    public ForgeConfig getAdminConfig() {
        return adminConfig;
    }

    /** The server's settings are read again, so an admin's edits apply from this start. */
    public void serverStarting(MinecraftServer server) {
        LOGGER.info("Server starting: {}", server.func_71270_I());
        // setAdminConfig must have been called first, or this throws.
        adminConfig.load();
    }

    /** The server plugins are created for the server that started, with the server API. */
    public void serverStarted(MinecraftServer server) {
        LOGGER.info("Server started");
        // Run only after the start, so the plugins are set up for a running server.
        PluginHelper.getInstance().initServerPlugins();
    }

    public void serverStopping(MinecraftServer server) {
        LOGGER.info("Server stopping");
    }
}
