// Stand-in for Minecraft 1.7.10: the language table, read from the mod's lang file on the class path
// (assets/journeymap/lang/en_US.lang): "key=value" lines, "#" comments.
package net.minecraft.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public class StringTranslate {
    private static final String LANG_FILE = "assets/journeymap/lang/en_US.lang";
    private static StringTranslate instance;

    private final Map<String, String> languageList = new HashMap<>();

    private StringTranslate() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources(LANG_FILE))) {
                try (InputStream in = url.openStream()) {
                    load(in);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + LANG_FILE, e);
        }
    }

    private void load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.isEmpty() || line.charAt(0) == '#') {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq > 0) {
                // Unlike Minecraft's table, %d and %f in values are not turned into %s here, so a
                // format given a string argument fails.
                languageList.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
    }

    /** The table, read on first use. */
    static synchronized StringTranslate func_74808_a() {
        if (instance == null) {
            instance = new StringTranslate();
        }
        return instance;
    }

    /** The translation, or the key itself when the table has none. */
    public synchronized String func_74805_b(String key) {
        return languageList.getOrDefault(key, key);
    }

    /** The translation formatted with the arguments (String.format); "Format error: " and the translation when the format fails. */
    public synchronized String func_74803_a(String key, Object... args) {
        String format = func_74805_b(key);
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + format;
        }
    }

    public synchronized boolean func_94520_b(String key) {
        return languageList.containsKey(key);
    }
}
