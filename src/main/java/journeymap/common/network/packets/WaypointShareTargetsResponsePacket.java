/*
 * Carries the server's list of possible share targets to the client, each entry holding a player's
 * uuid, display name and canShare flag. Encode writes an int count and then, for each entry, the
 * two strings followed by the flag. The buffer constructor reads in that exact order, so each
 * entry's flag sits between its display name and the next entry's uuid. Handle passes the packet
 * to the client packet handler on the client side.
 */
package journeymap.common.network.packets;

import io.netty.handler.codec.DecoderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import journeymap.client.JourneymapClient;
import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * Server → client. Response to {@link WaypointQueryPacket.QueryType#FETCH_SHARE_TARGETS}.
 * Lists players with one entry per player and a {@code canShare()} flag.
 */
public class WaypointShareTargetsResponsePacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "waypoint_share_targets_resp");

    private final List<PlayerEntry> entries;

    /** A single player and whether the local user may share with them. */
    public static final class PlayerEntry {
        private final String uuid;
        private final String displayName;
        private final boolean canShare;

        public PlayerEntry(String uuid, String displayName, boolean canShare) {
            this.uuid = uuid;
            this.displayName = displayName;
            this.canShare = canShare;
        }

        public String uuid() { return uuid; }
        public String displayName() { return displayName; }
        public boolean canShare() { return canShare; }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PlayerEntry that = (PlayerEntry) o;
            // Equality requires all three fields to match, so two entries for the same player that
            // differ only in canShare are not equal. hashCode uses the same three fields.
            return canShare == that.canShare
                    && Objects.equals(uuid, that.uuid)
                    && Objects.equals(displayName, that.displayName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uuid, displayName, canShare);
        }

        @Override
        public String toString() {
            return "PlayerEntry[uuid=" + uuid + ", displayName=" + displayName + ", canShare=" + canShare + "]";
        }
    }

    public WaypointShareTargetsResponsePacket(List<PlayerEntry> entries) {
        // The caller's list is stored as given, not copied, so any changes made to it before
        // encode runs are what get written.
        this.entries = entries;
    }

    /**
     * Decoder — wire layout: {@code count (int)} followed by {@code count × (uuid (string),
     * displayName (string), canShare (bool))}. The count is not bounded here.
     */
    public WaypointShareTargetsResponsePacket(PacketBuffer buf) {
        try {
            int size = buf.readInt();
            // Capacity is limited to the remaining readable bytes. A declared count of 100000 with
            // 30 bytes left allocates 30 slots up front, and the list grows only if more entries
            // actually decode.
            this.entries = new ArrayList<>(Math.min(size, buf.readableBytes()));
            for (int i = 0; i < size; i++) {
                String uuid = buf.func_150789_c(Short.MAX_VALUE);
                String displayName = buf.func_150789_c(Short.MAX_VALUE);
                boolean canShare = buf.readBoolean();
                this.entries.add(new PlayerEntry(uuid, displayName, canShare));
            }
        } catch (IOException e) {
            throw new DecoderException(e);
        }
    }

    public List<PlayerEntry> getEntries() {
        return entries;
    }

    public void encode(PacketBuffer buf) {
        try {
            // The count is written inside the try, so a failure on any entry is logged and leaves
            // the count plus the entries already written in the buffer.
            buf.writeInt(entries.size());
            for (PlayerEntry entry : entries) {
                buf.func_150785_a(entry.uuid());
                buf.func_150785_a(entry.displayName());
                buf.writeBoolean(entry.canShare());
            }
        } catch (Throwable t) {
            Journeymap.getLogger().error("[encode] Failed to write WaypointShareTargetsResponsePacket: " + t);
        }
    }

    public static void handle(PacketContext<WaypointShareTargetsResponsePacket> ctx) {
        if (Side.CLIENT.equals(ctx.side())) {
            JourneymapClient.getInstance().getPacketHandler().onWaypointShareTargets(ctx.message());
        }
    }
}
