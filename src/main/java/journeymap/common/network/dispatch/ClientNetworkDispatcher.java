package journeymap.common.network.dispatch;

import java.util.List;

import journeymap.common.network.core.CommonNetworkMod;
import journeymap.common.network.packets.WaypointCrudRequestPacket;
import journeymap.common.network.packets.WaypointQueryPacket;
import journeymap.common.network.packets.WaypointScopeRequestPacket;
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

    public void sendWaypointCrudRequest(WaypointCrudAction action, String scopeType, String scopeUserId) {
        send(new WaypointCrudRequestPacket(action, scopeType, scopeUserId));
    }

    /** Asks for the players waypoints can be shared with. */
    public void sendWaypointShareTargetsRequest() {
        send(new WaypointQueryPacket(WaypointQueryPacket.QueryType.FETCH_SHARE_TARGETS));
    }

    /** Shares the waypoints with the given players, or with every known player. */
    public void sendWaypointShareSubmit(List<NBTTagCompound> waypointNbts, List<String> targetUuids, boolean allKnownUsers) {
        send(new WaypointShareOperationPacket(new WaypointShareOperation.Submit(waypointNbts, targetUuids, allKnownUsers)));
    }

    private static <T> void send(T packet) {
        CommonNetworkMod.getTransport().sendToServer(packet, false);
    }
}
