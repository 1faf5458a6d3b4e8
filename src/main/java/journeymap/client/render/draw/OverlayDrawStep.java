package journeymap.client.render.draw;

import java.awt.geom.Point2D;

import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.client.model.TextProperties;
import journeymap.api.v2.client.util.UIState;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.map.MapRenderer;

/**
 * Draws one API overlay. The overlay registry owns a step from its commit until it is retired, then
 * disposes it.
 */
public interface OverlayDrawStep {
    Overlay getOverlay();

    /**
     * The overlay's current display order; views draw lower values first.
     */
    int getDisplayOrder();

    /**
     * Drops what the step derived from its overlay, so the next draw derives it again. Called when
     * the same overlay object is committed again.
     */
    void invalidate();

    /**
     * Releases the texture sources the step owns. A disposed step is not drawn again; disposing
     * twice does nothing more.
     */
    void dispose();

    boolean isDisposed();

    /**
     * Draws the overlay on the map view (its UI, map type and zoom range were checked when the
     * view's steps were prepared). A disposed step draws nothing.
     */
    void draw(RenderContext ctx, MapRenderer renderer, UIState uiState);

    /**
     * Whether the screen point lies on what the last draw drew.
     */
    boolean isUnder(double x, double y);

    /**
     * The overlay's label centred below the point, as its text properties say, when the view's
     * UI, map type and zoom are ones the text shows in.
     */
    static void drawLabel(RenderContext ctx, Overlay overlay, UIState uiState, Point2D.Double point) {
        // The label needs a label, the view's UI and map type in the active sets, and the zoom
        // within min and max, both ends included.
        TextProperties text = overlay.getTextProperties();
        if (overlay.getLabel() != null && text.getActiveUIs().contains(uiState.ui) && text.getActiveMapTypes().contains(uiState.mapType)
                && uiState.zoom >= text.getMinZoom() && uiState.zoom <= text.getMaxZoom()) {
            // The offsets move the anchor point. The text is centred across it and starts just
            // below it.
            DrawUtil.drawLabel(ctx, overlay.getLabel(), point.x + text.getOffsetX(), point.y + text.getOffsetY(), DrawUtil.HAlign.Center,
                    DrawUtil.VAlign.Below, text.getBackgroundColor(), text.getBackgroundOpacity(), text.getColor(), text.getOpacity(),
                    text.getScale(), text.hasFontShadow());
        }
    }
}
