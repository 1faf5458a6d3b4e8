package journeymap.common.helper;

import journeymap.common.codecs.WaypointCodecs;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

/**
 * Converts between dimension ids and the dimension names waypoints store, e.g.
 * "minecraft:the_nether" for -1.
 */
public final class DimensionHelper {
    private DimensionHelper() {
    }

    public static int getDimension(World world) {
        return world.field_73011_w.field_76574_g;
    }

    public static int getDimension(EntityPlayer player) {
        return player.field_71093_bK;
    }

    /**
     * The dimension name waypoints store for the player's dimension, e.g. "minecraft:the_nether";
     * a dimension other than the three vanilla ones gives its number.
     */
    public static String getDimKeyName(EntityPlayer player) {
        // The dimension number goes in as text, so an unknown dimension comes back as its number.
        return WaypointCodecs.waypointMigration(String.valueOf(getDimension(player)));
    }

    /**
     * The dimension id for a stored dimension name. Accepts the namespaced vanilla names, the old
     * short names and plain numbers ("-1"); null or any other name gives the overworld, 0.
     */
    public static int getWorldKeyForName(String name) {
        // A switch on a null string would throw, so null is handled first.
        if (name == null) {
            return 0;
        }
        switch (name) {
            case "minecraft:the_nether":
            case "the_nether":
                return -1;
            case "minecraft:the_end":
            case "the_end":
                return 1;
            default:
                try {
                    // A plain number such as "7" keeps other dimensions reachable by id.
                    return Integer.parseInt(name);
                } catch (NumberFormatException e) {
                    // Any other name maps to the overworld.
                    return 0;
                }
        }
    }

    public static boolean isNetherWorld(int dimension) {
        return dimension == -1;
    }
}
