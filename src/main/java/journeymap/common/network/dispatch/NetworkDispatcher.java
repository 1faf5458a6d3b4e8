package journeymap.common.network.dispatch;

import java.util.List;
import java.util.UUID;

import journeymap.api.v2.server.overlay.ServerPolygon;
import journeymap.common.network.core.CommonNetworkMod;
import journeymap.common.network.packets.OverlayClearPacket;
import journeymap.common.network.packets.OverlayRemovePacket;
import journeymap.common.network.packets.OverlayShowPacket;
import journeymap.common.network.packets.RemovePlayerPacket;
import journeymap.common.network.packets.WaypointAvailableScopesPacket;
import journeymap.common.network.packets.WaypointCrudResponsePacket;
import journeymap.common.network.packets.WaypointNotificationPacket;
import journeymap.common.network.packets.WaypointPushPacket;
import journeymap.common.network.packets.WaypointScopeResponsePacket;
import journeymap.common.network.packets.WaypointSettingsResponsePacket;
import journeymap.common.network.packets.WaypointShareTargetsResponsePacket;
import journeymap.common.network.packets.crud.WaypointCrudActionType;
import journeymap.common.network.packets.crud.WaypointCrudResult;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

import org.jetbrains.annotations.Nullable;

/**
 * Server side: builds the packets the server sends and hands them to the transport, one player
 * at a time.
 */
public class NetworkDispatcher {

    /** The groups and waypoints of a scope, in answer to a scope request. */
    public void sendWaypointScopeResponse(EntityPlayerMP player, String scopeType, String scopeUserId,
                                          List<NBTTagCompound> groups, List<NBTTagCompound> waypoints) {
        send(player, new WaypointScopeResponsePacket(scopeType, scopeUserId, groups, waypoints));
    }

    /** New or changed waypoints of a scope. */
    public void sendWaypointPush(EntityPlayerMP player, String scopeType, String scopeUserId, List<NBTTagCompound> waypoints) {
        // An upsert carries waypoints and no guids; a delete carries guids and no waypoints. The
        // unused list is null.
        send(player, new WaypointPushPacket(WaypointPushPacket.Action.UPSERT, scopeType, scopeUserId, waypoints, null));
    }

    /** Waypoints of a scope that were deleted, by guid. */
    public void sendWaypointDelete(EntityPlayerMP player, String scopeType, String scopeUserId, List<String> guids) {
        send(player, new WaypointPushPacket(WaypointPushPacket.Action.DELETE, scopeType, scopeUserId, null, guids));
    }

    /**
     * All three CRUD results carry the action type and scope type they answer.
     */
    public void sendCrudSaveSuccess(EntityPlayerMP player, WaypointCrudActionType actionType, String scopeType, NBTTagCompound nbt) {
        send(player, new WaypointCrudResponsePacket(new WaypointCrudResult.SaveSuccess(actionType, nbt), scopeType));
    }

    public void sendCrudIdSuccess(EntityPlayerMP player, WaypointCrudActionType actionType, String scopeType, String id) {
        send(player, new WaypointCrudResponsePacket(new WaypointCrudResult.IdSuccess(actionType, id), scopeType));
    }

    /**
     * The failure carries the error message text.
     */
    public void sendCrudFailure(EntityPlayerMP player, WaypointCrudActionType actionType, String scopeType, String errorMessage) {
        send(player, new WaypointCrudResponsePacket(new WaypointCrudResult.Failure(actionType, errorMessage), scopeType));
    }

    public void sendWaypointShareTargets(EntityPlayerMP player, List<WaypointShareTargetsResponsePacket.PlayerEntry> entries) {
        send(player, new WaypointShareTargetsResponsePacket(entries));
    }

    /**
     * Tells the player that waypoints were shared with them. An empty senderName asks the client
     * not to announce it in chat.
     */
    public void sendWaypointNotification(EntityPlayerMP player, String senderName, @Nullable NBTTagCompound waypointNbt) {
        send(player, new WaypointNotificationPacket(senderName, waypointNbt));
    }

    /**
     * The response is built by the caller and sent unchanged.
     */
    public void sendWaypointSettingsResponse(EntityPlayerMP player, WaypointSettingsResponsePacket response) {
        send(player, response);
    }

    /** The waypoint scopes the player may open. */
    public void sendWaypointAvailableScopes(EntityPlayerMP player, List<WaypointAvailableScopesPacket.ScopeEntry> entries,
                                            WaypointAvailableScopesPacket.Permissions permissions) {
        send(player, new WaypointAvailableScopesPacket(entries, permissions));
    }

    /** Tells the player that another player left, so their radar drops them. */
    public void sendRemovePlayer(EntityPlayerMP player, UUID leftPlayer) {
        send(player, new RemovePlayerPacket(leftPlayer));
    }

    /** Shows the mod's polygons on the player's map, replacing those with the same overlay ids. */
    public void sendOverlayShow(EntityPlayerMP player, String modId, List<ServerPolygon> polygons) {
        // The polygons are matched by overlay id within the given mod id.
        send(player, new OverlayShowPacket(modId, polygons));
    }

    /** Removes one of the mod's overlays from the player's map. */
    public void sendOverlayRemove(EntityPlayerMP player, String modId, String overlayId) {
        send(player, new OverlayRemovePacket(modId, overlayId));
    }

    /** Removes all of the mod's overlays from the player's map. */
    public void sendOverlayClear(EntityPlayerMP player, String modId) {
        send(player, new OverlayClearPacket(modId));
    }

    /**
     * Sends to a single player, so a broadcast calls this once per player. It needs the transport
     * to be set.
     */
    private static <T> void send(EntityPlayerMP player, T packet) {
        CommonNetworkMod.getTransport().sendToClient(packet, player, false);
    }
}
