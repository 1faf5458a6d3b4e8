/*
 * Tells the client to remove one overlay, named by a mod id and an overlay id within that mod.
 * encode writes modId then overlayId and the buffer constructor reads them in that order, so
 * changing one side alone would silently swap the two ids. handle passes the message to the client
 * packet handler and does nothing on the server side.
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
 * S→C: remove a single overlay identified by (modId, overlayId).
 */
public class OverlayRemovePacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "overlay_remove");

    private final String modId;
    private final String overlayId;

    public OverlayRemovePacket(String modId, String overlayId) {
        this.modId = modId;
        this.overlayId = overlayId;
    }

    public OverlayRemovePacket(PacketBuffer buf) {
        try {
            this.modId = buf.func_150789_c(Short.MAX_VALUE);
            // Second string is the overlay id; the order must match encode.
            this.overlayId = buf.func_150789_c(Short.MAX_VALUE);
        } catch (IOException e) {
            // Any IOException becomes an unchecked DecoderException, ending the decode.
            throw new DecoderException(e);
        }
    }

    public String getModId() {
        return modId;
    }

    public String getOverlayId() {
        return overlayId;
    }

    public void encode(PacketBuffer buf) {
        try {
            buf.func_150785_a(modId);
            buf.func_150785_a(overlayId);
        } catch (Throwable t) {
            Journeymap.getLogger().error("[encode] Failed to write OverlayRemovePacket: " + t);
        }
    }

    public static void handle(PacketContext<OverlayRemovePacket> ctx) {
        // Only the client acts on this packet.
        if (Side.CLIENT.equals(ctx.side())) {
            JourneymapClient.getInstance().getPacketHandler().onOverlayRemove(ctx.message());
        }
    }
}
