package journeymap.common.util;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import journeymap.api.services.Services;
import journeymap.common.Journeymap;
import journeymap.common.config.ForgeConfig;
import journeymap.common.helper.ServerPlayerHelper;
import journeymap.common.nbt.PlayerData;
import journeymap.common.nbt.model.PlayerDTO;
import journeymap.common.network.packets.WaypointAvailableScopesPacket;
import journeymap.common.properties.TeleportOption;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.management.ServerConfigurationManager;

/**
 * Server-side permission checks for the waypoint features.
 */
public class PermissionsManager {
    /**
     * The manager holds no state, and every check reads the admin config at the time of the call.
     */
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
     * Whether the server restricts this player to global waypoints: its teleport option is
     * GLOBAL_ONLY and the player is no admin.
     */
    public boolean isGlobalWaypointsOnly(EntityPlayerMP player) {
        return teleportOption().isGlobalWaypointsOnly(canServerAdmin(player));
    }

    /**
     * As {@link #isGlobalWaypointsOnly(EntityPlayerMP)}, for a player who may be offline: one
     * offline is an admin when on the op list.
     */
    public boolean isGlobalWaypointsOnly(UUID playerUUID) {
        ServerConfigurationManager playerList = Services.COMMON_SERVICE.getServer().func_71203_ab();
        EntityPlayerMP online = ServerPlayerHelper.getPlayerByUUID(playerList, playerUUID);
        // An online player goes through canServerAdmin, while an offline one is looked up by a
        // profile that carries only the UUID and a null name.
        boolean isAdmin = online != null ? canServerAdmin(online) : playerList.func_152596_g(new GameProfile(playerUUID, null));
        return teleportOption().isGlobalWaypointsOnly(isAdmin);
    }

    /** What the server's settings let this player do, for the player's client. */
    public WaypointAvailableScopesPacket.Permissions getPermissions(EntityPlayerMP player) {
        ForgeConfig config = Journeymap.getInstance().getAdminConfig();
        boolean globalOnly = isGlobalWaypointsOnly(player);
        // globalOnly fills two of the packet's flags, so the arguments must stay in the order of
        // the Permissions constructor.
        return new WaypointAvailableScopesPacket.Permissions(config.waypointsEnabled.get(), globalOnly,
                config.hideCoordinates.get(), globalOnly, config.deathPointsEnabled.get(),
                teleportOption().canTeleport(canServerAdmin(player)));
    }

    private static TeleportOption teleportOption() {
        return Journeymap.getInstance().getAdminConfig().teleportOption.get();
    }

    /**
     * The name to show for a player: the online player's name, else the last name stored for
     * them, else the UUID itself.
     */
    public static String resolvePlayerName(String uuid, ServerConfigurationManager playerList) {
        // Text that is not a UUID makes UUID.fromString throw IllegalArgumentException.
        UUID id = UUID.fromString(uuid);
        EntityPlayerMP online = ServerPlayerHelper.getPlayerByUUID(playerList, id);
        if (online != null) {
            return online.func_70005_c_();
        }
        PlayerDTO dto = PlayerData.getPlayerData().getNullable(id);
        // A stored but empty name falls through to the UUID.
        if (dto != null && !dto.getDisplayName().isEmpty()) {
            return dto.getDisplayName();
        }
        return uuid;
    }
}
