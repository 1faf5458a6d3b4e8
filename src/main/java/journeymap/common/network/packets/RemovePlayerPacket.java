/*
 * Tells the client to forget one player, identified by a UUID sent as two longs. handle, only on
 * the client side, removes that UUID from PlayerRadarManager and removes the player from DataCache
 * by the UUID's string form.
 */
package journeymap.common.network.packets;

import java.util.UUID;

import journeymap.client.data.DataCache;
import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;
import journeymap.common.util.PlayerRadarManager;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

public class RemovePlayerPacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "remove_player");

    private UUID uniqueId;

    public RemovePlayerPacket() {}

    public RemovePlayerPacket(UUID id) {
        uniqueId = id;
    }

    public RemovePlayerPacket(PacketBuffer buf) {
        try {
            // The UUID is read only when more than one byte remains; with zero or one byte,
            // uniqueId is left null.
            if (buf.readableBytes() > 1) {
                uniqueId = new UUID(buf.readLong(), buf.readLong());
            }
        } catch (Throwable t) {
            Journeymap.getLogger().error("[toBytes]Failed to write message for player location request:" + t);
        }
    }

    public void encode(PacketBuffer buf) {
        // Most significant half first, matching the order the buffer constructor passes to new
        // UUID.
        buf.writeLong(uniqueId.getMostSignificantBits());
        buf.writeLong(uniqueId.getLeastSignificantBits());
    }

    public static void handle(PacketContext<RemovePlayerPacket> ctx) {
        if (Side.CLIENT.equals(ctx.side())) {
            Journeymap.getLogger().debug("Removing Player from client uuid:{}", ctx.message().uniqueId);
            PlayerRadarManager.getInstance().remove(ctx.message().uniqueId);
            // DataCache is keyed here by the UUID's string form, while the radar takes the UUID
            // itself.
            DataCache.INSTANCE.removePlayer(ctx.message().uniqueId.toString());
        }
    }
}
