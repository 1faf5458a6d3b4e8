/*
 * Maps an overlay to the draw step that renders it, with DEFAULT choosing the step class by
 * display type.
 */
package journeymap.api.common;

import journeymap.api.v2.client.display.ImageOverlay;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.client.render.draw.DrawImageStep;
import journeymap.client.render.draw.DrawMarkerStep;
import journeymap.client.render.draw.DrawPolygonStep;
import journeymap.client.render.draw.OverlayDrawStep;

/**
 * The single abstract method is create, so a lambda such as DEFAULT can serve as a factory.
 */
@FunctionalInterface
interface OverlayDrawStepFactory
{
    /**
     * Casts the overlay to the interface matching its reported display type, so a mismatch between
     * type and class fails with ClassCastException. Any other type throws
     * IllegalArgumentException.
     */
    OverlayDrawStepFactory DEFAULT = overlay ->
    {
        switch (overlay.getDisplayType())
        {
            case Image:
                return new DrawImageStep((ImageOverlay) overlay);
            case Marker:
                return new DrawMarkerStep((MarkerOverlay) overlay);
            case Polygon:
                return new DrawPolygonStep((PolygonOverlay) overlay);
            default:
                throw new IllegalArgumentException("Unsupported overlay type: " + overlay.getDisplayType());
        }
    };

    OverlayDrawStep create(Overlay overlay);
}
