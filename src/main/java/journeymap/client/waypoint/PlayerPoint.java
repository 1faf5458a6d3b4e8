package journeymap.client.waypoint;

import java.util.Collections;
import java.util.Optional;
import java.util.TreeSet;

import journeymap.common.codecs.WaypointCodecs;
import journeymap.common.waypoint.WaypointIcon;
import journeymap.common.waypoint.WaypointPos;
import journeymap.common.waypoint.WaypointSettings;

import net.minecraft.entity.player.EntityPlayer;

/**
 * A waypoint standing for another player seen by the radar: at the player's block, in the
 * player's dimension, named after the player and keyed by the player's UUID. Never saved.
 */
public class PlayerPoint extends ClientWaypointImpl {
    public PlayerPoint(EntityPlayer player) {
        // The player's UUID is the guid, so the same player always maps to the same key.
        super(player.func_70005_c_(),
                "1",
                "journeymap",
                player.func_110124_au().toString(),
                "journeymap",
                "journeymap_default",
                new WaypointPos((int) Math.floor(player.field_70165_t),
                        (int) Math.floor(player.field_70163_u),
                        (int) Math.floor(player.field_70161_v)),
                0xFFFFFFFF,
                new WaypointIcon(WaypointIcon.DEFAULT_ICON_NORMAL),
                new WaypointSettings(true, false, false),
                new TreeSet<>(Collections.singleton(WaypointCodecs.waypointMigration(String.valueOf(player.field_71093_bK)))),
                Optional.empty(),
                Optional.empty(),
                Optional.empty());
        // Marked clean, because a player point is never saved.
        setDirty(false);
    }
}
