package journeymap.api.v2.server.overlay;

import java.util.List;

/**
 * A set of polygons a server pushes to a client under one overlay id; pushing the same id again
 * replaces them.
 */
public record ServerPolygon(String overlayId, int dimension, List<OverlayPolygon> polygons, OverlayShapeProps props) {
}
