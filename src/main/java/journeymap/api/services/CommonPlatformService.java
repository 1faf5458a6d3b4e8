/*
 * Declares the loader hooks that both sides rely on. Services.COMMON_SERVICE holds its one
 * implementation, and PluginHelper asks it for the server plugin scan each time a server starts.
 */
package journeymap.api.services;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import journeymap.common.util.ObfuscationHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;

/**
 * What the mod needs from the mod loader on both sides.
 */
public interface CommonPlatformService {
    /**
     * Has a single constant, matching the one service implementation this build creates.
     */
    enum Loader {
        FORGE
    }

    Loader getLoader();

    boolean isDedicatedServer();

    MinecraftServer getServer();

    ArrayList<String> getMods();

    String getModName(String modId);

    String getModNames();

    String getLoaderVersion();

    boolean isModLoaded(String modId);

    URL getModFileLocation(String domain) throws Exception;

    boolean isClient();

    boolean isOp(EntityPlayer player);

    List<Class<?>> getServerPluginScanResult();

    ObfuscationHelper getObfHelper();

    String getModVersion(String modId);
}
