package journeymap.api.v2.server.overlay;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * An outer ring with the holes cut out of it; holes may be null when there are none.
 */
public record OverlayPolygon(OverlayPoints outer, @Nullable List<OverlayPoints> holes) {
}
