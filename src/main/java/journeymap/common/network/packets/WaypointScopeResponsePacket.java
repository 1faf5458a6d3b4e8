/*
 * Carries a scope's groups and waypoints from server to client as two lists of NBT compounds,
 * tagged with the scope type and user id they belong to. Encode writes the two strings, then each
 * list as a count followed by its compounds. The buffer constructor reads in exactly that order,
 * so all groups must be consumed before the waypoint count can be read. Handle hands the decoded
 * packet to the client packet handler when running on the client side.
 */
package journeymap.common.network.packets;

import io.netty.handler.codec.DecoderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import journeymap.client.JourneymapClient;
import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.PacketBounds;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * Server → client. Carries the server-held groups and waypoints for the scope named in the
 * preceding request.
 */
public class WaypointScopeResponsePacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "waypoint_scope_resp");

    private final String scopeType;
    private final String scopeUserId;
    private final List<NBTTagCompound> groups;
    private final List<NBTTagCompound> waypoints;

    public WaypointScopeResponsePacket(String scopeType, String scopeUserId,
                                       List<NBTTagCompound> groups, List<NBTTagCompound> waypoints) {
        this.scopeType = scopeType;
        this.scopeUserId = scopeUserId == null ? "" : scopeUserId;
        // Unlike scopeUserId, both lists are stored as passed; encode calls size() on them and
        // iterates them directly.
        this.groups = groups;
        this.waypoints = waypoints;
    }

    /**
     * Decoder — wire layout: {@code scopeType (string)}+{@code scopeUserId (string)}+
     * {@code groups count (varint)}+{@code groups (NBT each)}+{@code waypoints count (varint)}+
     * {@code waypoints (NBT each)}. Counts are not bounded here. NBT reads go through
     * {@link PacketBounds#readNbt}.
     */
    public WaypointScopeResponsePacket(PacketBuffer buf) {
        try {
            this.scopeType = buf.func_150789_c(Short.MAX_VALUE);
            this.scopeUserId = buf.func_150789_c(Short.MAX_VALUE);
            int groupCount = buf.func_150792_a();
            // Initial capacity is capped at the bytes left in the buffer. A declared count of
            // 1,000,000 with 200 bytes remaining reserves 200 slots, and the list still grows if
            // more tags arrive. The waypoint list below uses the same cap.
            this.groups = new ArrayList<>(Math.min(groupCount, buf.readableBytes()));
            for (int i = 0; i < groupCount; i++) {
                NBTTagCompound tag = PacketBounds.readNbt(buf);
                // A null tag is skipped, so a list can end up shorter than its declared count even
                // though the loop runs count times. The waypoint loop below does the same.
                if (tag != null) this.groups.add(tag);
            }
            int wpCount = buf.func_150792_a();
            this.waypoints = new ArrayList<>(Math.min(wpCount, buf.readableBytes()));
            for (int i = 0; i < wpCount; i++) {
                NBTTagCompound tag = PacketBounds.readNbt(buf);
                if (tag != null) this.waypoints.add(tag);
            }
        } catch (IOException e) {
            throw new DecoderException(e);
        }
    }

    public String getScopeType() {
        return scopeType;
    }

    public String getScopeUserId() {
        return scopeUserId;
    }

    public List<NBTTagCompound> getGroups() {
        return groups;
    }

    public List<NBTTagCompound> getWaypoints() {
        return waypoints;
    }

    public void encode(PacketBuffer buf) {
        try {
            buf.func_150785_a(scopeType);
            buf.func_150785_a(scopeUserId);
            // Each list's count goes before its elements, matching the decoder's
            // read-count-then-loop pattern.
            buf.func_150787_b(groups.size());
            for (NBTTagCompound g : groups) {
                buf.func_150786_a(g);
            }
            buf.func_150787_b(waypoints.size());
            for (NBTTagCompound w : waypoints) {
                buf.func_150786_a(w);
            }
        } catch (Throwable t) {
            Journeymap.getLogger().error("[encode] Failed to write WaypointScopeResponsePacket: " + t);
        }
    }

    public static void handle(PacketContext<WaypointScopeResponsePacket> ctx) {
        if (Side.CLIENT.equals(ctx.side())) {
            JourneymapClient.getInstance().getPacketHandler().onWaypointScopeResponse(ctx.message());
        }
    }
}
