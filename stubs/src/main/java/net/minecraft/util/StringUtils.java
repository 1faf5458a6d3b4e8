// Stand-in for Minecraft 1.7.10: string helpers.
package net.minecraft.util;

public class StringUtils {
    /** Whether the text is null or empty. */
    public static boolean func_151246_b(String text) {
        return text == null || text.isEmpty();
    }
}
