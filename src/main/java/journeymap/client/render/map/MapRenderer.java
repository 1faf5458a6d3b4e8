package journeymap.client.render.map;

import journeymap.client.model.map.MapType;

/**
 * Draws one map view (the fullscreen map or a minimap) of a map type: here its grid, and the
 * revision of its overlay projection.
 */
public class MapRenderer {
    /** The map type shown. */
    public MapType mapType;

    private final GridLines gridLines = new GridLines(this);
    private final OverlayProjectionRevision overlayProjectionRevision = new OverlayProjectionRevision();

    public MapRenderer(MapType mapType) {
        this.mapType = mapType;
    }
}
