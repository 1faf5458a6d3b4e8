/*
 * Carries a client's request for the waypoint data of one scope, named by a scope type and a user
 * id. Encode writes the two values and the buffer constructor reads them back in that same order.
 * Handle forwards the request, with the sending player taken from the context, to the server
 * waypoint handler, and does so only on the server side.
 */
package journeymap.common.network.packets;

import io.netty.handler.codec.DecoderException;

import java.io.IOException;

import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * Client → server. Asks the server for the waypoint data it holds for the given
 * {@code (scopeType, scopeUserId)} scope.
 */
public class WaypointScopeRequestPacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "waypoint_scope_req");

    private final String scopeType;
    private final String scopeUserId;

    public WaypointScopeRequestPacket(String scopeType, String scopeUserId) {
        this.scopeType = scopeType;
        // A null user id becomes an empty string so encode still has a value to write for it.
        this.scopeUserId = scopeUserId == null ? "" : scopeUserId;
    }

    /**
     * Decoder — wire layout: {@code scopeType (string)}+{@code scopeUserId (string)}.
     */
    public WaypointScopeRequestPacket(PacketBuffer buf) {
        try {
            this.scopeType = buf.func_150789_c(Short.MAX_VALUE);
            this.scopeUserId = buf.func_150789_c(Short.MAX_VALUE);
        } catch (IOException e) {
            // The checked IOException is wrapped in Netty's unchecked DecoderException and
            // propagates out of the constructor, so no packet object is produced.
            throw new DecoderException(e);
        }
    }

    public String getScopeType() {
        return scopeType;
    }

    public String getScopeUserId() {
        return scopeUserId;
    }

    public void encode(PacketBuffer buf) {
        try {
            buf.func_150785_a(scopeType);
            buf.func_150785_a(scopeUserId);
        } catch (Throwable t) {
            Journeymap.getLogger().error("[encode] Failed to write WaypointScopeRequestPacket: " + t);
        }
    }

    public static void handle(PacketContext<WaypointScopeRequestPacket> ctx) {
        if (Side.SERVER.equals(ctx.side())) {
            Journeymap.getInstance().getServerWaypointHandler().onScopeRequest(ctx.sender(), ctx.message());
        }
    }
}
