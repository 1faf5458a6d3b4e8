package journeymap.client.log;

import java.io.File;

import journeymap.client.Constants;
import journeymap.common.Journeymap;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;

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
     * Tells the player about a file the mod wrote, with its full path so it can be found.
     */
    public static void announceFile(String text, File file) {
        // The path is absolute, so the player can find the file outside the game folder.
        announce(text + ": " + file.getAbsolutePath());
    }

    /**
     * Shows the translation of the key, formatted with the arguments.
     */
    public static void announceI18N(String key, Object... args) {
        announce(Constants.getString(key, args));
    }

    /**
     * Shows an error in red in the player's chat and logs it.
     */
    public static void announceError(String text) {
        Journeymap.getLogger().error(text);
        Minecraft mc = Minecraft.func_71410_x();
        // With no player (no world loaded), the error is only logged.
        if (mc.field_71439_g != null) {
            mc.field_71439_g.func_145747_a(new ChatComponentText(text).func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.RED)));
        }
    }

    /**
     * Shows the text in the player's chat and logs it.
     */
    private static void announce(String text) {
        Journeymap.getLogger().info(text);
        Minecraft mc = Minecraft.func_71410_x();
        // With no player, the text is only logged.
        if (mc.field_71439_g != null) {
            mc.field_71439_g.func_145747_a(new ChatComponentText(text));
        }
    }
}
