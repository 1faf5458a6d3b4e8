/*
 * Carries a waypoint notice from server to client: a sender name plus an optional NBT compound.
 * The sending side builds it with the two-argument constructor and calls encode. The buffer
 * constructor reads the fields back in the order encode writes them. Handle passes the packet to
 * the client packet handler only when the context reports the client side.
 */
package journeymap.common.network.packets;

import io.netty.handler.codec.DecoderException;

import java.io.IOException;

import journeymap.client.JourneymapClient;
import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.PacketBounds;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Server → client. Notifies the player about a waypoint from {@code senderName}; the
 * waypoint NBT is optional.
 */
public class WaypointNotificationPacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "waypoint_notification");

    private final String senderName;
    @Nullable
    private final NBTTagCompound waypointNbt;

    public WaypointNotificationPacket(String senderName, @Nullable NBTTagCompound waypointNbt) {
        this.senderName = senderName;
        this.waypointNbt = waypointNbt;
    }

    /**
     * Decoder — wire layout: {@code senderName (string)}, then a boolean flag gating
     * the read of the NBT compound.
     */
    public WaypointNotificationPacket(PacketBuffer buf) {
        try {
            this.senderName = buf.func_150789_c(Short.MAX_VALUE);
            // The flag decides whether a compound follows; false leaves waypointNbt null and reads
            // nothing more, matching encode's false for a null tag.
            this.waypointNbt = buf.readBoolean() ? PacketBounds.readNbt(buf) : null;
        } catch (IOException e) {
            throw new DecoderException(e);
        }
    }

    public String getSenderName() {
        return senderName;
    }

    @Nullable
    public NBTTagCompound getWaypointNbt() {
        return waypointNbt;
    }

    public void encode(PacketBuffer buf) {
        try {
            buf.func_150785_a(senderName);
            // This presence flag must precede the compound and mirror the null check below, or the
            // decoder's flag read would misalign with the data.
            buf.writeBoolean(waypointNbt != null);
            if (waypointNbt != null) {
                buf.func_150786_a(waypointNbt);
            }
        } catch (Throwable t) {
            // Errors are logged, not rethrown, so the buffer keeps whatever was written before the
            // failure.
            Journeymap.getLogger().error("[encode] Failed to write WaypointNotificationPacket: " + t);
        }
    }

    public static void handle(PacketContext<WaypointNotificationPacket> ctx) {
        if (Side.CLIENT.equals(ctx.side())) {
            JourneymapClient.getInstance().getPacketHandler().onWaypointNotification(ctx.message());
        }
    }
}
