package journeymap.client;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.StatCollector;

/**
 * Client-wide constants and the translation of language keys.
 */
public class Constants {
    /** The mod's folder under the game directory; configuration and map data live below it. */
    public static final String JOURNEYMAP_DIR = "journeymap";

    /**
     * Translates a key from the language file, formatting it with the given arguments. A key with
     * no entry comes back unchanged.
     */
    public static String getString(String key, Object... args) {
        // The arguments fill the format placeholders of the translated text.
        return StatCollector.func_74837_a(key, args);
    }

    /**
     * The key as a chat component, translated when shown.
     */
    public static IChatComponent getTranslatedTextComponent(String key, Object... args) {
        // Only the key and arguments are stored; the text is resolved when the component is
        // displayed, in the language active then.
        return new ChatComponentTranslation(key, args);
    }
}
