package journeymap.client.properties;

import journeymap.common.properties.catagory.Category;

/**
 * The categories the client's options are grouped in; the options screen can be opened on some of
 * them.
 */
public final class ClientCategory {
    public static final Category MiniMap1 = create("MiniMap1");
    public static final Category MiniMap2 = create("MiniMap2");
    public static final Category FullMap = create("FullMap");
    public static final Category WebMap = create("WebMap");
    public static final Category Waypoint = create("Waypoint");
    public static final Category WaypointBeacon = create("WaypointBeacon");
    public static final Category Cartography = create("Cartography");
    public static final Category Advanced = create("Advanced");

    /**
     * Constants only; no instances.
     */
    private ClientCategory() {
    }

    /** Label and tooltip are lang keys: jm.config.category.NAME and its .tooltip. */
    private static Category create(String name) {
        // Lower case: "MiniMap1" gives jm.config.category.minimap1 and
        // jm.config.category.minimap1.tooltip.
        String key = "jm.config.category." + name.toLowerCase();
        return new Category(name, key, key + ".tooltip");
    }
}
