package journeymap.client.render.draw;

import journeymap.api.v2.client.display.ImageOverlay;

/**
 * Draw step of an image overlay: its image stretched over its area.
 */
public class DrawImageStep extends TexturedOverlayStep<ImageOverlay> {
    public DrawImageStep(ImageOverlay overlay) {
        super(overlay);
    }
}
