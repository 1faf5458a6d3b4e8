/*
 * Carries one share operation from client to server and leaves both wire directions to
 * WaypointShareOperation's static decode and encode. On the server side, handle matches the
 * operation's runtime type and routes it to the server waypoint handler. Submissions go through
 * whole. Accept and decline share one pending-action method with a true or false flag, and block
 * and unblock share one block method the same way. The sending player from the context is passed
 * with each call.
 */
package journeymap.common.network.packets;

import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;
import journeymap.common.network.handler.ServerWaypointHandler;
import journeymap.common.network.packets.share.WaypointShareOperation;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * Client → server. Carries one waypoint share operation: submit, accept or decline pending
 * shares, or block/unblock a user. The handler dispatches on the operation's variant.
 */
public class WaypointShareOperationPacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "waypoint_share_op");

    private final WaypointShareOperation operation;

    public WaypointShareOperationPacket(WaypointShareOperation operation) {
        this.operation = operation;
    }

    public WaypointShareOperationPacket(PacketBuffer buf) {
        // This starts as null so that, if decode throws, the error is logged and the packet is
        // still built, holding a null operation.
        WaypointShareOperation decoded = null;
        try {
            decoded = WaypointShareOperation.decode(buf);
        } catch (Throwable t) {
            Journeymap.getLogger().error("Failed to read WaypointShareOperationPacket: " + t);
        }
        this.operation = decoded;
    }

    public WaypointShareOperation getOperation() {
        return operation;
    }

    public void encode(PacketBuffer buf) {
        try {
            WaypointShareOperation.encode(operation, buf);
        } catch (Throwable t) {
            Journeymap.getLogger().error("Failed to write WaypointShareOperationPacket: " + t);
        }
    }

    public static void handle(PacketContext<WaypointShareOperationPacket> ctx) {
        if (Side.SERVER.equals(ctx.side())) {
            ServerWaypointHandler handler = Journeymap.getInstance().getServerWaypointHandler();
            WaypointShareOperation op = ctx.message().getOperation();
            if (op instanceof WaypointShareOperation.Submit s) {
                handler.onShareSubmit(ctx.sender(), s);
            } else if (op instanceof WaypointShareOperation.AcceptPending a) {
                handler.onPendingAction(ctx.sender(), a.waypointGuids(), true);
            } else if (op instanceof WaypointShareOperation.DeclinePending d) {
                handler.onPendingAction(ctx.sender(), d.waypointGuids(), false);
            } else if (op instanceof WaypointShareOperation.BlockUser b) {
                handler.onBlockUser(ctx.sender(), b.targetUuid(), true);
            } else if (op instanceof WaypointShareOperation.UnblockUser u) {
                handler.onBlockUser(ctx.sender(), u.targetUuid(), false);
            } else {
                // A null operation, as left by a failed decode, matches none of the instanceof
                // checks and ends here, as does any type not listed above.
                throw new IllegalStateException("Unexpected WaypointShareOperation: " + op);
            }
        }
    }
}
