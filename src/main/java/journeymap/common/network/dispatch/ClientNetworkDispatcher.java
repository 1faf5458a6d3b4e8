package journeymap.common.network.dispatch;

import java.util.List;

import journeymap.common.network.core.CommonNetworkMod;
import journeymap.common.network.packets.GlobalWaypointVisibilityPacket;
import journeymap.common.network.packets.WaypointCrudRequestPacket;
import journeymap.common.network.packets.WaypointQueryPacket;
import journeymap.common.network.packets.WaypointScopeRequestPacket;
import journeymap.common.network.packets.WaypointSettingsUpdatePacket;
import journeymap.common.network.packets.WaypointShareOperationPacket;
import journeymap.common.network.packets.crud.WaypointCrudAction;
import journeymap.common.network.packets.share.WaypointShareOperation;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Client side: builds the requests the client sends and hands them to the transport.
 */
public class ClientNetworkDispatcher {

    /** Asks for a scope's groups and waypoints; an empty user id means the player's own. */
    public void sendWaypointScopeRequest(String scopeType, String scopeUserId) {
        send(new WaypointScopeRequestPacket(scopeType, scopeUserId));
    }

    /**
     * The action is carried together with the scope it applies to. An empty user id means the
     * player's own scope.
     */
    public void sendWaypointCrudRequest(WaypointCrudAction action, String scopeType, String scopeUserId) {
        send(new WaypointCrudRequestPacket(action, scopeType, scopeUserId));
    }

    /** Asks for the players waypoints can be shared with. */
    public void sendWaypointShareTargetsRequest() {
        send(new WaypointQueryPacket(WaypointQueryPacket.QueryType.FETCH_SHARE_TARGETS));
    }

    /** Shares the waypoints with the given players, or with every known player. */
    public void sendWaypointShareSubmit(List<NBTTagCompound> waypointNbts, List<String> targetUuids, boolean allKnownUsers) {
        // The waypoints travel as NBT compounds. allKnownUsers is sent alongside the target list.
        send(new WaypointShareOperationPacket(new WaypointShareOperation.Submit(waypointNbts, targetUuids, allKnownUsers)));
    }

    /** Asks for the player's share settings and blocked senders. */
    public void sendWaypointSettingsRequest() {
        send(new WaypointQueryPacket(WaypointQueryPacket.QueryType.FETCH_SHARE_SETTINGS));
    }

    /**
     * Both settings are always sent together, so the caller passes the current value of the one
     * that did not change.
     */
    public void sendWaypointSettingsUpdate(boolean acceptShares, boolean chatNotifications) {
        send(new WaypointSettingsUpdatePacket(acceptShares, chatNotifications));
    }

    /** Accepts (true) or declines (false) the pending shared waypoints with these guids. */
    public void sendWaypointPendingAction(List<String> waypointGuids, boolean accept) {
        // The same guid list goes into either operation; the flag only chooses accept or decline.
        send(new WaypointShareOperationPacket(accept
                ? new WaypointShareOperation.AcceptPending(waypointGuids)
                : new WaypointShareOperation.DeclinePending(waypointGuids)));
    }

    /** Blocks (true) or unblocks (false) shares from the player with this UUID. */
    public void sendWaypointBlockUser(String targetUuid, boolean block) {
        send(new WaypointShareOperationPacket(block
                ? new WaypointShareOperation.BlockUser(targetUuid)
                : new WaypointShareOperation.UnblockUser(targetUuid)));
    }

    /**
     * Hides (disabled) or shows a global waypoint or group for the player, or, with a target user
     * id, for that player (admins only); an empty target means the player themselves.
     */
    public void sendGlobalWaypointVisibility(String id, boolean isGroup, boolean disabled, String targetUserId) {
        send(new GlobalWaypointVisibilityPacket(id, isGroup, disabled, targetUserId));
    }

    /**
     * Every request goes to the server. This needs CommonNetworkMod to have been constructed
     * first, because the transport is null until then.
     */
    private static <T> void send(T packet) {
        CommonNetworkMod.getTransport().sendToServer(packet, false);
    }
}
