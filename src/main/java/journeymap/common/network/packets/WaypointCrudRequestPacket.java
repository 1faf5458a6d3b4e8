/*
 * Carries a waypoint action from client to server together with the scope type and scope user id
 * active when it was made. The action's bytes come first, handled by WaypointCrudAction's static
 * encode and decode, and the two scope strings follow, so the strings line up only if decode
 * consumes exactly what encode produced. handle forwards the sender and the message to the server
 * waypoint handler only on the server side.
 */
package journeymap.common.network.packets;

import io.netty.handler.codec.DecoderException;

import java.io.IOException;

import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;
import journeymap.common.network.packets.crud.WaypointCrudAction;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * C→S: carries a typed CRUD action plus the scope it applies to.
 */
public class WaypointCrudRequestPacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "waypoint_crud_req");

    private final WaypointCrudAction action;
    /** The active scope at request time. */
    private final String scopeType;
    /** Scope user id; a null id is stored as an empty string. */
    private final String scopeUserId;

    public WaypointCrudRequestPacket(WaypointCrudAction action, String scopeType, String scopeUserId) {
        this.action = action;
        this.scopeType = scopeType;
        // With null stored as empty, the server sees the same value for a request with no user id
        // and one with an empty id.
        this.scopeUserId = scopeUserId == null ? "" : scopeUserId;
    }

    public WaypointCrudRequestPacket(PacketBuffer buf) {
        try {
            // The action must be decoded first; the scope strings start where
            // WaypointCrudAction.decode stops reading.
            this.action = WaypointCrudAction.decode(buf);
            this.scopeType = buf.func_150789_c(Short.MAX_VALUE);
            this.scopeUserId = buf.func_150789_c(Short.MAX_VALUE);
        } catch (IOException e) {
            // An IOException from any field is wrapped in DecoderException, so no partial request
            // is built.
            throw new DecoderException(e);
        }
    }

    public WaypointCrudAction getAction() {
        return action;
    }

    public String getScopeType() {
        return scopeType;
    }

    public String getScopeUserId() {
        return scopeUserId;
    }

    public void encode(PacketBuffer buf) {
        try {
            WaypointCrudAction.encode(action, buf);
            buf.func_150785_a(scopeType);
            buf.func_150785_a(scopeUserId);
        } catch (Throwable t) {
            Journeymap.getLogger().error("[encode] Failed to write WaypointCrudRequestPacket: " + t);
        }
    }

    public static void handle(PacketContext<WaypointCrudRequestPacket> ctx) {
        // A copy arriving on the client is ignored.
        if (Side.SERVER.equals(ctx.side())) {
            Journeymap.getInstance().getServerWaypointHandler().onCrudRequest(ctx.sender(), ctx.message());
        }
    }
}
