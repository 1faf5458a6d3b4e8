package journeymap.client.render.draw;

import journeymap.api.v2.client.display.Overlay;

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
}
