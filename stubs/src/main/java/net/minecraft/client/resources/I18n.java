// Stand-in for Minecraft 1.7.10: client-side translation through the language table.
package net.minecraft.client.resources;

import net.minecraft.util.StatCollector;

public class I18n {
    /** The translation of the key formatted with the arguments; the key itself when it has none. */
    public static String func_135052_a(String key, Object... args) {
        return StatCollector.func_74837_a(key, args);
    }
}
