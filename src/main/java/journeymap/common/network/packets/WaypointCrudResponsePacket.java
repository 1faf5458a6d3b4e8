/*
 * Returns to the client the outcome of a waypoint request, as a WaypointCrudResult plus the scope
 * type it applies to. encode writes the result through WaypointCrudResult.encode and then the
 * scope type, and the buffer constructor decodes in the same order. handle gives the message to
 * the client packet handler only on the client side.
 */
package journeymap.common.network.packets;

import io.netty.handler.codec.DecoderException;

import java.io.IOException;

import journeymap.client.JourneymapClient;
import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;
import journeymap.common.network.packets.crud.WaypointCrudResult;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * S→C: result of a {@link WaypointCrudRequestPacket}.
 */
public class WaypointCrudResponsePacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "waypoint_crud_resp");

    private final WaypointCrudResult result;
    private final String scopeType;

    public WaypointCrudResponsePacket(WaypointCrudResult result, String scopeType) {
        this.result = result;
        this.scopeType = scopeType;
    }

    public WaypointCrudResponsePacket(PacketBuffer buf) {
        try {
            // The result is decoded first; the scope type starts where WaypointCrudResult.decode
            // stops reading.
            this.result = WaypointCrudResult.decode(buf);
            this.scopeType = buf.func_150789_c(Short.MAX_VALUE);
        } catch (IOException e) {
            // An IOException is wrapped in DecoderException, so a malformed response fails
            // decoding.
            throw new DecoderException(e);
        }
    }

    public WaypointCrudResult getResult() {
        return result;
    }

    public String getScopeType() {
        return scopeType;
    }

    public void encode(PacketBuffer buf) {
        try {
            WaypointCrudResult.encode(result, buf);
            buf.func_150785_a(scopeType);
        } catch (Throwable t) {
            Journeymap.getLogger().error("[encode] Failed to write WaypointCrudResponsePacket: " + t);
        }
    }

    public static void handle(PacketContext<WaypointCrudResponsePacket> ctx) {
        if (Side.CLIENT.equals(ctx.side())) {
            JourneymapClient.getInstance().getPacketHandler().onWaypointCrudResponse(ctx.message());
        }
    }
}
