package journeymap.common.util;

import java.util.UUID;

import journeymap.api.services.Services;
import journeymap.common.helper.ServerPlayerHelper;
import journeymap.common.nbt.PlayerData;
import journeymap.common.nbt.model.PlayerDTO;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.management.ServerConfigurationManager;

/**
 * Server-side permission checks for the waypoint features.
 */
public class PermissionsManager {
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Server admins (ops) may edit global waypoints and other players' waypoints. No player is
     * no admin.
     */
    public boolean canServerAdmin(EntityPlayerMP player) {
        return player != null && Services.COMMON_SERVICE.isOp(player);
    }

    /**
     * Whether the server restricts this player to global waypoints. This build has no server
     * setting for that restriction (the teleport policy's GLOBAL_ONLY option lives in server
     * properties, which are not part of it), so no player is restricted.
     */
    public boolean isGlobalWaypointsOnly(EntityPlayerMP player) {
        return false;
    }

    /** As {@link #isGlobalWaypointsOnly(EntityPlayerMP)}, for a player who may be offline. */
    public boolean isGlobalWaypointsOnly(UUID playerUUID) {
        return false;
    }

    /**
     * The name to show for a player: the online player's name, else the last name stored for
     * them, else the UUID itself.
     */
    public static String resolvePlayerName(String uuid, ServerConfigurationManager playerList) {
        UUID id = UUID.fromString(uuid);
        EntityPlayerMP online = ServerPlayerHelper.getPlayerByUUID(playerList, id);
        if (online != null) {
            return online.func_70005_c_();
        }
        PlayerDTO dto = PlayerData.getPlayerData().getNullable(id);
        if (dto != null && !dto.getDisplayName().isEmpty()) {
            return dto.getDisplayName();
        }
        return uuid;
    }
}
