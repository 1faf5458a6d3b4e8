package journeymap.common.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import journeymap.common.properties.catagory.Category;

/**
 * The categories of the server's settings, created on demand (one per addon) and looked up by
 * name.
 */
public final class ServerCategory {
    /**
     * computeIfAbsent on this map creates each name at most once, even from several threads.
     */
    private static final Map<String, Category> CATEGORIES = new ConcurrentHashMap<>();

    private ServerCategory() {
    }

    /**
     * The category of that name, or null if none was created; unlike an enum's valueOf it does not
     * throw.
     */
    public static Category valueOf(String name) {
        return CATEGORIES.get(name);
    }

    /** Creates the category, or returns the one already known by that name. */
    public static Category create(String name, String label, String tooltip) {
        // The first creation wins: label and tooltip given later for a known name are ignored.
        return CATEGORIES.computeIfAbsent(name, n -> new Category(n, label, tooltip));
    }
}
