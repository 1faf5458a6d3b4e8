package journeymap.api.services;

import journeymap.common.helpers.ForgeClientHooks;
import journeymap.common.helpers.ForgeHooks;

/**
 * The loader services, created for the one loader this build runs on.
 */
public final class Services {
    /**
     * Both are created when Services is first used.
     */
    public static final CommonPlatformService COMMON_SERVICE = new ForgeHooks();
    public static final ClientPlatformService CLIENT_SERVICE = new ForgeClientHooks();
    /** The web map that serves the map to a browser; null, as this build has none. */
    public static final WebMapService WEB_MAP_SERVICE = null;

    private Services() {
    }
}
