package journeymap.common.network.packets;

import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.PacketBounds;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;
import journeymap.common.network.handler.ServerWaypointHandler;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * Client → server.  Bundles the two request types that carry no payload besides their
 * type.  The handler dispatches on {@link #getQueryType()}.
 */
public class WaypointQueryPacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "waypoint_query");

    public enum QueryType {
        /** Request the current share settings. */
        FETCH_SHARE_SETTINGS,
        /** Request the list of players a waypoint may be shared with. */
        FETCH_SHARE_TARGETS
    }

    private final QueryType queryType;

    public WaypointQueryPacket(QueryType queryType) {
        this.queryType = queryType;
    }

    /** Decoder — wire layout: {@code QueryType ordinal (varint)}. Bounds-checked. */
    public WaypointQueryPacket(PacketBuffer buf) {
        // No try/catch here: a bad ordinal fails with whatever validateOrdinal throws.
        QueryType[] types = QueryType.values();
        this.queryType = types[PacketBounds.validateOrdinal(buf.func_150792_a(),
                types.length, "WaypointQueryPacket.QueryType")];
    }

    public QueryType getQueryType() {
        return queryType;
    }

    public void encode(PacketBuffer buf) {
        // The ordinal is the whole payload; adding or reordering QueryType values changes what
        // existing ordinals mean.
        buf.func_150787_b(queryType.ordinal());
    }

    public static void handle(PacketContext<WaypointQueryPacket> ctx) {
        if (Side.SERVER.equals(ctx.side())) {
            ServerWaypointHandler handler = Journeymap.getInstance().getServerWaypointHandler();
            // The switch has no default, so a QueryType added later is silently ignored here until
            // a case is added.
            switch (ctx.message().getQueryType()) {
                case FETCH_SHARE_SETTINGS -> handler.onSettingsRequest(ctx.sender());
                case FETCH_SHARE_TARGETS -> handler.onShareTargetsRequest(ctx.sender());
            }
        }
    }
}
