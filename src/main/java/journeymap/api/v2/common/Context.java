package journeymap.api.v2.common;

/**
 * Where an overlay or request applies: the map UI and the map type.
 */
public final class Context {
    /**
     * Never instantiated; the class only holds the two enums.
     */
    private Context() {
    }

    /**
     * The map UIs that show overlays.
     */
    public enum UI {
        Minimap,
        Fullscreen,
        Webmap
    }

    /**
     * The kinds of map a UI can show.
     */
    public enum MapType {
        Day,
        Night,
        Underground,
        Topo,
        Biome
    }
}
