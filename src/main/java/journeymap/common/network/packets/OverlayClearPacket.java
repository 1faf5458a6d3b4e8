/*
 * Tells the client to drop every overlay of one mod, carrying only that mod id. The buffer
 * constructor reads back the single string that encode writes, and handle forwards the message to
 * the client packet handler only when it arrives on the client side.
 */
package journeymap.common.network.packets;

import io.netty.handler.codec.DecoderException;

import java.io.IOException;

import journeymap.client.JourneymapClient;
import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * S→C: clear every overlay registered under the given {@code modId}.
 */
public class OverlayClearPacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "overlay_clear");

    private final String modId;

    public OverlayClearPacket(String modId) {
        this.modId = modId;
    }

    public OverlayClearPacket(PacketBuffer buf) {
        try {
            this.modId = buf.func_150789_c(Short.MAX_VALUE);
        } catch (IOException e) {
            // Read errors become a DecoderException, so decoding fails rather than producing a
            // packet without a mod id.
            throw new DecoderException(e);
        }
    }

    public String getModId() {
        return modId;
    }

    public void encode(PacketBuffer buf) {
        try {
            buf.func_150785_a(modId);
        } catch (Throwable t) {
            Journeymap.getLogger().error("[encode] Failed to write OverlayClearPacket: " + t);
        }
    }

    public static void handle(PacketContext<OverlayClearPacket> ctx) {
        // A copy received on the server side does nothing.
        if (Side.CLIENT.equals(ctx.side())) {
            JourneymapClient.getInstance().getPacketHandler().onOverlayClear(ctx.message());
        }
    }
}
