package journeymap.api.v2.common.waypoint;

import java.util.Collections;
import java.util.Optional;
import java.util.TreeSet;
import java.util.UUID;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.common.codecs.WaypointCodecs;
import journeymap.common.waypoint.WaypointIcon;
import journeymap.common.waypoint.WaypointPos;
import journeymap.common.waypoint.WaypointSettings;

/**
 * Creates waypoints for plugins.
 */
public final class WaypointFactory {
    private WaypointFactory() {
    }

    /**
     * A new enabled, white waypoint with the normal icon in the default group, owned by the mod and
     * placed in the given dimension (for example -1 becomes "minecraft:the_nether"). It is a
     * ClientWaypointImpl, which both the client store and the server API accept.
     *
     * @param persistent whether the waypoint is saved, or only kept for the session
     */
    public static Waypoint createWaypoint(String modId, BlockPos pos, String name, int dimension, boolean persistent) {
        // 0xFFFFFFFF is opaque white in the 0xAARRGGBB form Waypoint uses. The dimension is
        // wrapped in a mutable TreeSet rather than the singleton set, so more dimensions can be
        // added later.
        return new ClientWaypointImpl(name,
                "1",
                modId,
                UUID.randomUUID().toString(),
                modId,
                "journeymap_default",
                new WaypointPos(pos.getX(), pos.getY(), pos.getZ()),
                0xFFFFFFFF,
                new WaypointIcon(WaypointIcon.DEFAULT_ICON_NORMAL),
                new WaypointSettings(true, false, persistent),
                new TreeSet<>(Collections.singleton(WaypointCodecs.waypointMigration(String.valueOf(dimension)))),
                Optional.empty(),
                Optional.empty(),
                Optional.empty());
    }

    /**
     * The same, named after its position as "x, z", as the waypoint editor starts a new waypoint.
     */
    public static Waypoint createWaypoint(String modId, BlockPos pos, int dimension, boolean persistent) {
        // Only x and z make up the name; y is left out. Example: position (100, 64, -20) is named
        // "100, -20".
        return createWaypoint(modId, pos, pos.getX() + ", " + pos.getZ(), dimension, persistent);
    }
}
