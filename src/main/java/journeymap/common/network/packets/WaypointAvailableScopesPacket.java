/*
 * Sends the client the waypoint scopes it may pick from and the server's permission flags for that
 * player. encode writes a count, then scopeType, displayName, scopeUserId and isAdmin for each
 * entry, then six permission booleans; the buffer constructor reads the same sequence, so the
 * permission order in encode, in the reader and in the Permissions record must stay in step.
 * handle passes the decoded message to the client packet handler only on the client side.
 * ScopeEntry is a value type whose equality covers all four of its fields.
 */
package journeymap.common.network.packets;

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
 * S→C: the set of (scopeType, displayName, scopeUserId) entries available to the player.
 * Admin variants are flagged {@code isAdmin=true}. The server's settings for the player follow
 * the entries.
 */
public class WaypointAvailableScopesPacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "waypoint_scopes");

    /**
     * Kept as given by the sending constructor; the reading constructor fills a new ArrayList.
     */
    private final List<ScopeEntry> entries;
    private final Permissions permissions;

    public WaypointAvailableScopesPacket(List<ScopeEntry> entries, Permissions permissions) {
        this.entries = entries;
        this.permissions = permissions;
    }

    public WaypointAvailableScopesPacket(PacketBuffer buf) {
        // The count bounds only the loop; the list starts empty and grows one entry at a time.
        final int count = buf.func_150792_a();
        this.entries = new ArrayList<>();
        try {
            for (int i = 0; i < count; i++) {
                // Java evaluates arguments left to right, so the three strings and the boolean are
                // read in ScopeEntry's parameter order, which matches encode.
                entries.add(new ScopeEntry(buf.func_150789_c(Short.MAX_VALUE), buf.func_150789_c(Short.MAX_VALUE), buf.func_150789_c(Short.MAX_VALUE), buf.readBoolean()));
            }
        } catch (Throwable t) {
            // A read failure is logged and construction continues, keeping the entries read so
            // far.
            Journeymap.getLogger().error("Failed to read WaypointAvailableScopesPacket: " + t);
        }
        // Also relies on left-to-right argument evaluation: the six booleans fill the record
        // components in declaration order, the order encode writes them.
        this.permissions = new Permissions(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
    }

    public List<ScopeEntry> getEntries() {
        return entries;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public void encode(PacketBuffer buf) {
        try {
            buf.func_150787_b(entries.size());
            for (ScopeEntry e : entries) {
                buf.func_150785_a(e.scopeType());
                buf.func_150785_a(e.displayName());
                // A null scopeUserId is sent as an empty string, so a decoded entry never holds
                // null there, and an entry built with null does not equal its decoded copy, which
                // holds "".
                buf.func_150785_a(e.scopeUserId() == null ? "" : e.scopeUserId());
                buf.writeBoolean(e.isAdmin());
            }
            // Permission flags follow all entries; changing this order without the reader would
            // swap flags on the client.
            buf.writeBoolean(permissions.waypointsAllowed());
            buf.writeBoolean(permissions.globalWaypointsOnly());
            buf.writeBoolean(permissions.hideCoordinates());
            buf.writeBoolean(permissions.globalWaypointTeleportOnly());
            buf.writeBoolean(permissions.allowDeathPoints());
            buf.writeBoolean(permissions.teleportAllowed());
        } catch (Throwable t) {
            Journeymap.getLogger().error("Failed to write WaypointAvailableScopesPacket: " + t);
        }
    }

    public static void handle(PacketContext<WaypointAvailableScopesPacket> ctx) {
        if (Side.CLIENT.equals(ctx.side())) {
            JourneymapClient.getInstance().getPacketHandler().onWaypointAvailableScopes(ctx.message());
        }
    }

    /** What the server's settings let the player do; the client's state handler keeps it. */
    public record Permissions(boolean waypointsAllowed, boolean globalWaypointsOnly, boolean hideCoordinates,
                              boolean globalWaypointTeleportOnly, boolean allowDeathPoints, boolean teleportAllowed) {
    }

    /** Lightweight record for one (scope, who) pair the player can target. */
    public static final class ScopeEntry {
        private final String scopeType;
        private final String displayName;
        private final String scopeUserId;
        private final boolean isAdmin;

        public ScopeEntry(String scopeType, String displayName, String scopeUserId, boolean isAdmin) {
            this.scopeType = scopeType;
            this.displayName = displayName;
            this.scopeUserId = scopeUserId;
            this.isAdmin = isAdmin;
        }

        public String scopeType() { return scopeType; }
        public String displayName() { return displayName; }
        public String scopeUserId() { return scopeUserId; }
        public boolean isAdmin() { return isAdmin; }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final ScopeEntry other = (ScopeEntry) o;
            // Compares isAdmin first, then the strings with Objects.equals, so two null fields
            // count as equal.
            return isAdmin == other.isAdmin
                && Objects.equals(scopeType, other.scopeType)
                && Objects.equals(displayName, other.displayName)
                && Objects.equals(scopeUserId, other.scopeUserId);
        }

        @Override public int hashCode() {
            // Hashes the same four fields equals compares, so equal entries produce equal hash
            // codes.
            return Objects.hash(scopeType, displayName, scopeUserId, isAdmin);
        }

        @Override public String toString() {
            return "ScopeEntry[scopeType=" + scopeType + ", displayName=" + displayName
                + ", scopeUserId=" + scopeUserId + ", isAdmin=" + isAdmin + "]";
        }
    }
}
