package journeymap.client.render.draw;

import java.awt.geom.Point2D;

import journeymap.api.v2.client.display.ImageOverlay;
import journeymap.api.v2.client.util.UIState;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.map.MapRenderer;

/**
 * Draw step of an image overlay: its image stretched over its area.
 */
public class DrawImageStep extends TexturedOverlayStep<ImageOverlay> {
    public DrawImageStep(ImageOverlay overlay) {
        super(overlay);
    }

    /**
     * The image from the north-west corner block's corner to the far corner of the south-east
     * block, and the label below it.
     */
    @Override
    public void draw(RenderContext ctx, MapRenderer renderer, UIState uiState) {
        // A disposed step draws nothing.
        if (isDisposed()) {
            return;
        }
        ImageOverlay overlay = getOverlay();
        Point2D.Double northWest = renderer.toScreen(overlay.getNorthWestPoint().getX(), overlay.getNorthWestPoint().getZ());
        // Adding 1 reaches the far corner of the south-east block. A one-block image with both
        // corners at x 10 spans x 10 to 11.
        Point2D.Double southEast = renderer.toScreen(overlay.getSouthEastPoint().getX() + 1, overlay.getSouthEastPoint().getZ() + 1);
        drawImage(ctx, overlay.getImage(), northWest.x, northWest.y, southEast.x - northWest.x, southEast.y - northWest.y);
        // The label sits centred horizontally under the image's bottom edge.
        OverlayDrawStep.drawLabel(ctx, overlay, uiState, new Point2D.Double((northWest.x + southEast.x) / 2, southEast.y));
    }
}
