/*
 * Carries a player's share preferences from server to client: two boolean toggles and a list of
 * blocked users, each a uuid and display name pair held in the nested value class. Encode writes
 * the two booleans, an int count, then each entry's two strings. The buffer constructor reads them
 * back in the same order. Both constructors wrap the list as unmodifiable, so callers of
 * getBlockedUsers cannot alter it.
 */
package journeymap.common.network.packets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;
import journeymap.common.network.handler.ClientPacketHandler;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * Server &rarr; client. Carries the player's share preferences and blocked users back to a
 * requesting client.
 */
public class WaypointSettingsResponsePacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "waypoint_settings_resp");

    private final boolean acceptShares;
    private final boolean chatNotifications;
    private final List<BlockedEntry> blockedUsers;

    /** One blocked user. */
    public static final class BlockedEntry {
        private final String uuid;
        private final String displayName;

        public BlockedEntry(String uuid, String displayName) {
            this.uuid = uuid;
            this.displayName = displayName;
        }

        public String uuid() { return uuid; }
        public String displayName() { return displayName; }

        /**
         * Two entries are equal when both uuid and display name match, null-safe through
         * Objects.equals. hashCode combines the same two fields, so equal entries hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BlockedEntry that = (BlockedEntry) o;
            return Objects.equals(uuid, that.uuid) && Objects.equals(displayName, that.displayName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uuid, displayName);
        }

        @Override
        public String toString() {
            return "BlockedEntry[uuid=" + uuid + ", displayName=" + displayName + "]";
        }
    }

    public WaypointSettingsResponsePacket(boolean acceptShares, boolean chatNotifications, List<BlockedEntry> blockedUsers) {
        this.acceptShares = acceptShares;
        this.chatNotifications = chatNotifications;
        // The incoming list is copied before wrapping, so later changes made by the caller do not
        // show through this packet.
        this.blockedUsers = Collections.unmodifiableList(new ArrayList<>(blockedUsers));
    }

    /**
     * Decoder — wire layout: {@code acceptShares (bool)}, {@code chatNotifications (bool)},
     * {@code blockedUsers count (int)} followed by {@code count × ( uuid, displayName )}.
     * Each string read is bounded at 32767 chars. A failed entry read is logged and the
     * entries read so far are kept.
     */
    public WaypointSettingsResponsePacket(PacketBuffer buf) {
        this.acceptShares = buf.readBoolean();
        this.chatNotifications = buf.readBoolean();
        int size = buf.readInt();
        // Capacity is the smaller of the declared count and the readable bytes. A count of 5000
        // with 64 bytes left reserves only 64 slots.
        List<BlockedEntry> list = new ArrayList<>(Math.min(size, buf.readableBytes()));
        // The booleans and the count are read before this try, so an error there still propagates.
        // Only failures inside the entry loop are absorbed.
        try {
            for (int i = 0; i < size; i++) {
                list.add(new BlockedEntry(
                        buf.func_150789_c(Short.MAX_VALUE),
                        buf.func_150789_c(Short.MAX_VALUE)));
            }
        } catch (Throwable t) {
            Journeymap.getLogger().error("Failed to read WaypointSettingsResponsePacket: " + t);
        }
        this.blockedUsers = Collections.unmodifiableList(list);
    }

    public boolean isAcceptShares() {
        return acceptShares;
    }

    public boolean isChatNotifications() {
        return chatNotifications;
    }

    public List<BlockedEntry> getBlockedUsers() {
        return blockedUsers;
    }

    public void encode(PacketBuffer buf) {
        buf.writeBoolean(acceptShares);
        buf.writeBoolean(chatNotifications);
        // The count is written before the try. A failure while writing entries therefore leaves
        // the full count in the buffer, followed by only the entries written so far.
        buf.writeInt(blockedUsers.size());
        try {
            for (BlockedEntry e : blockedUsers) {
                buf.func_150785_a(e.uuid());
                buf.func_150785_a(e.displayName());
            }
        } catch (Throwable t) {
            Journeymap.getLogger().error("Failed to write WaypointSettingsResponsePacket: " + t);
        }
    }

    public static void handle(PacketContext<WaypointSettingsResponsePacket> ctx) {
        if (Side.CLIENT.equals(ctx.side())) {
            // A fresh ClientPacketHandler is created on each call to handle.
            new ClientPacketHandler().onWaypointSettingsResponse(ctx.message());
        }
    }
}
