package journeymap.api.v2.client.display;

/**
 * The kinds of thing a plugin can display. Image, Marker and Polygon are overlays; waypoints are
 * kept apart from them.
 */
public enum DisplayType {
    Image,
    Marker,
    Polygon,
    /**
     * Not an overlay type: applyOverlay rejects it.
     */
    Waypoint
}
