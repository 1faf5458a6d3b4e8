package journeymap.client.log;

import journeymap.client.Constants;
import journeymap.common.Journeymap;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;

/**
 * Messages from the mod to the player's chat.
 */
public class ChatLog {
    /**
     * Tells the player whether waypoints are now drawn.
     */
    public static void announceWaypointRendering(boolean enabled) {
        announce(Constants.getString(enabled
                ? "jm.common.waypoint_rendering_enabled"
                : "jm.common.waypoint_rendering_disabled"));
    }

    /**
     * Shows the text in the player's chat and logs it.
     */
    private static void announce(String text) {
        Journeymap.getLogger().info(text);
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g != null) {
            mc.field_71439_g.func_145747_a(new ChatComponentText(text));
        }
    }
}
