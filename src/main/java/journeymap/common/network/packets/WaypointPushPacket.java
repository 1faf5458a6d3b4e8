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
 * Server &rarr; client. Pushes waypoint changes for a scope.
 * Carries an {@link Action} discriminator: {@link Action#UPSERT} for new/updated records,
 * {@link Action#DELETE} for batch removal by GUID.
 */
public class WaypointPushPacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "waypoint_push");

    /** Outer cap on the variable-length waypoint NBT list. */
    public static final int MAX_WAYPOINTS = 4096;

    /** Outer cap on the variable-length GUID list. */
    public static final int MAX_GUIDS = 4096;

    public enum Action {
        /** Upsert the waypoints carried in {@code waypoints}. */
        UPSERT,
        /** Delete the waypoints with GUIDs in {@code guids}. */
        DELETE
    }

    private final Action action;
    private final String scopeType;
    private final String scopeUserId;
    private final List<NBTTagCompound> waypoints;
    private final List<String> guids;

    public WaypointPushPacket(Action action, String scopeType, String scopeUserId,
                              List<NBTTagCompound> waypoints, List<String> guids) {
        this.action = action;
        this.scopeType = scopeType;
        // Null user id becomes an empty string, because encode writes it and cannot write null.
        this.scopeUserId = scopeUserId == null ? "" : scopeUserId;
        // Null lists become empty lists so encode can always write a count; UPSERT packets usually
        // carry no GUIDs and DELETE packets no waypoints.
        this.waypoints = waypoints == null ? new ArrayList<>() : waypoints;
        this.guids = guids == null ? new ArrayList<>() : guids;
    }

    /**
     * Decoder — wire layout: {@code Action enum ordinal (varint)}, {@code scopeType (string)},
     * {@code scopeUserId (string)}, {@code waypoints count (varint)}+{@code waypoints (NBT each)},
     * {@code guids count (varint)}+{@code guids (string each)}. Both list counts are bounded
     * at {@link #MAX_WAYPOINTS} / {@link #MAX_GUIDS} via {@code PacketBounds}. The enum
     * discriminator is bounds-checked before lookup.
     */
    public WaypointPushPacket(PacketBuffer buf) {
        try {
            Action[] actions = Action.values();
            // The ordinal comes from the wire, so it is validated before indexing; reordering
            // Action changes the wire meaning.
            this.action = actions[PacketBounds.validateOrdinal(buf.func_150792_a(),
                    actions.length, "WaypointPushPacket.Action")];
            this.scopeType = buf.func_150789_c(Short.MAX_VALUE);
            this.scopeUserId = buf.func_150789_c(Short.MAX_VALUE);
            // The count is capped at MAX_WAYPOINTS before it sizes the ArrayList, so a huge varint
            // cannot force a large allocation.
            int wpCount = PacketBounds.validateSize(buf.func_150792_a(),
                    MAX_WAYPOINTS, "WaypointPushPacket.waypoints");
            this.waypoints = new ArrayList<>(wpCount);
            for (int i = 0; i < wpCount; i++) {
                NBTTagCompound tag = PacketBounds.readNbt(buf);
                // Null tags are dropped, so the list can be shorter than the count on the wire.
                if (tag != null) this.waypoints.add(tag);
            }
            // The GUID count is read only after every waypoint compound is consumed; encode writes
            // both sections in the same order.
            int guidCount = PacketBounds.validateSize(buf.func_150792_a(),
                    MAX_GUIDS, "WaypointPushPacket.guids");
            this.guids = new ArrayList<>(guidCount);
            for (int i = 0; i < guidCount; i++) {
                this.guids.add(buf.func_150789_c(Short.MAX_VALUE));
            }
        } catch (IOException e) {
            throw new DecoderException(e);
        }
    }

    public Action getAction() {
        return action;
    }

    public String getScopeType() {
        return scopeType;
    }

    public String getScopeUserId() {
        return scopeUserId;
    }

    public List<NBTTagCompound> getWaypoints() {
        return waypoints;
    }

    public List<String> getGuids() {
        return guids;
    }

    public void encode(PacketBuffer buf) {
        try {
            // The enum is sent by ordinal, so both sides need the same Action order.
            buf.func_150787_b(action.ordinal());
            buf.func_150785_a(scopeType);
            buf.func_150785_a(scopeUserId);
            buf.func_150787_b(waypoints.size());
            for (NBTTagCompound wp : waypoints) {
                buf.func_150786_a(wp);
            }
            buf.func_150787_b(guids.size());
            for (String guid : guids) {
                buf.func_150785_a(guid);
            }
        } catch (Throwable t) {
            Journeymap.getLogger().error("[encode] Failed to write WaypointPushPacket: " + t);
        }
    }

    public static void handle(PacketContext<WaypointPushPacket> ctx) {
        if (Side.CLIENT.equals(ctx.side())) {
            JourneymapClient.getInstance().getPacketHandler().onWaypointPush(ctx.message());
        }
    }
}
