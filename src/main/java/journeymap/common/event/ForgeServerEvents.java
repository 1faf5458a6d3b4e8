package journeymap.common.event;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import journeymap.api.plugins.LoadedChunkOverlayPlugin;
import journeymap.common.Journeymap;
import journeymap.common.helper.ServerPlayerHelper;
import journeymap.common.nbt.PlayerData;
import journeymap.common.nbt.model.PlayerDTO;
import journeymap.common.network.packets.WaypointAvailableScopesPacket.ScopeEntry;
import journeymap.common.util.PermissionsManager;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.management.ServerConfigurationManager;

/**
 * Server-side game events; registered on both the Forge and the FML bus.
 */
public class ForgeServerEvents {

    /** At the end of each server world's tick, its ops are sent the loaded-chunk overlays. */
    @SubscribeEvent
    public void onWorldTick(TickEvent.WorldTickEvent event) {
        // The world tick fires at START and END; acting only at END runs the overlays once per
        // tick.
        if (event.phase == TickEvent.Phase.END) {
            LoadedChunkOverlayPlugin.getInstance().onTick(event.world);
        }
    }

    /**
     * The player becomes known (PlayerData entry), then gets the scopes they may open with what
     * the server's settings let them do, and the global waypoints.
     */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        // Called for its effect: the player gets a PlayerData entry before the scopes are built.
        PlayerData.getPlayerData().getPlayer(player);
        Journeymap.getInstance().getDispatcher().sendWaypointAvailableScopes(player, availableScopes(player),
                PermissionsManager.getInstance().getPermissions(player));
        Journeymap.getInstance().getServerWaypointHandler().sendGlobalScopeToPlayer(player);
    }

    /** The player's active scope is forgotten, and the others' radars drop the player. */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        UUID id = player.func_110124_au();
        Journeymap.getInstance().getServerWaypointHandler().clearActiveScope(id);
        // The list may still hold the leaving player, who is skipped.
        for (EntityPlayerMP other : ServerPlayerHelper.getOnlinePlayers(player.field_71133_b.func_71203_ab())) {
            if (other != player) {
                Journeymap.getInstance().getDispatcher().sendRemovePlayer(other, id);
            }
        }
    }

    /**
     * Every player has their own and their pending scope; an admin also has the global scope and
     * each other known player's scope, flagged as admin scopes.
     */
    private static List<ScopeEntry> availableScopes(EntityPlayerMP player) {
        String id = player.func_110124_au().toString();
        List<ScopeEntry> entries = new ArrayList<>();
        // SELF carries an empty id, while PENDING carries the player's UUID.
        entries.add(new ScopeEntry("SELF", "My Waypoints", "", false));
        entries.add(new ScopeEntry("PENDING", "Pending Waypoints", id, false));
        // Only admins get GLOBAL and the other players' scopes, and these are flagged true as
        // admin scopes.
        if (PermissionsManager.getInstance().canServerAdmin(player)) {
            entries.add(new ScopeEntry("GLOBAL", "Global Waypoints", "", true));
            ServerConfigurationManager playerList = player.field_71133_b.func_71203_ab();
            for (PlayerDTO dto : PlayerData.getPlayerData().getAllPlayers()) {
                // The admin's own entry is skipped, since SELF already covers it.
                if (!dto.getUuid().equals(id)) {
                    // Names come from the player list; known players who are offline are listed
                    // too.
                    entries.add(new ScopeEntry("USER", PermissionsManager.resolvePlayerName(dto.getUuid(), playerList), dto.getUuid(), true));
                }
            }
        }
        return entries;
    }
}
