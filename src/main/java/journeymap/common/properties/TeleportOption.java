/*
 * Lists the server teleport settings, each tied to a translation key, and for a given admin status
 * answers whether a player may teleport at all, may teleport to raw coordinates, or is limited to
 * global waypoints.
 */
package journeymap.common.properties;

import journeymap.api.v2.common.option.KeyedEnum;
import journeymap.client.Constants;

public enum TeleportOption implements KeyedEnum {
    NONE("jm.server.teleport.option.none"),
    ALL("jm.server.teleport.option.all"),
    OPS("jm.server.teleport.option.ops"),
    WAYPOINT_ONLY("jm.server.teleport.option.waypoint_only"),
    GLOBAL_ONLY("jm.server.teleport.option.global_only");
    private final String key;

    TeleportOption(String key) {
        this.key = key;
    }

    public String displayName() {
        return Constants.getString(key);
    }

    @Override
    public String getKey() {
        return this.key;
    }

    /**
     * NONE blocks everyone, OPS allows only admins, and the other three allow everyone; OPS with
     * isAdmin false, for example, returns false.
     */
    public boolean canTeleport(boolean isAdmin) {
        switch (this) {
            case NONE:
                return false;
            case ALL:
            case WAYPOINT_ONLY:
            case GLOBAL_ONLY:
                return true;
            default:
                return isAdmin;
        }
    }

    /**
     * Stricter than canTeleport: only ALL allows everyone, NONE blocks all, and OPS, WAYPOINT_ONLY
     * and GLOBAL_ONLY allow admins only.
     */
    public boolean canTeleportXyz(boolean isAdmin) {
        switch (this) {
            case NONE:
                return false;
            case ALL:
                return true;
            default:
                return isAdmin;
        }
    }

    public boolean isGlobalWaypointsOnly(boolean isAdmin) {
        // Admins are never restricted here, even under GLOBAL_ONLY.
        return GLOBAL_ONLY.equals(this) && !isAdmin;
    }
}
