package journeymap.client.render.map;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import journeymap.client.model.map.MapType;
import journeymap.client.model.region.RegionCoord;
import journeymap.client.render.backend.RenderContext;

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

    /** Draws the grid over the regions in view; see {@link GridLines#draw}. */
    public void drawGrid(RenderContext ctx, RegionCoord centerRegion, Point2D.Double centerPixel, Rectangle2D.Double regionBounds, double pixelOffsetX, double pixelOffsetZ, double offsetX, double offsetZ, int zoom, float alpha, boolean showGrid) {
        gridLines.draw(ctx, centerRegion, centerPixel, regionBounds, pixelOffsetX, pixelOffsetZ, offsetX, offsetZ, zoom, alpha, showGrid);
    }

    /**
     * The overlay projection's revision after taking in the view's centre, zoom, size and bounds:
     * it goes up only when one of them changed.
     */
    public long refreshOverlayProjection(double centerBlockX, double centerBlockZ, int zoom, int width, int height, Rectangle2D.Double viewPortBounds, Rectangle2D.Double screenBounds) {
        return overlayProjectionRevision.refresh(centerBlockX, centerBlockZ, zoom, width, height, viewPortBounds, screenBounds);
    }
}
