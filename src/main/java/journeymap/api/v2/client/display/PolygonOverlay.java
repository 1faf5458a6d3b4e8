/*
 * Describes one polygon overlay for a mod in a given dimension: its drawing properties, its outer
 * ring and any holes, all fixed once constructed. It reports its display type as Polygon, while
 * zoom range, active UIs, map types and label come from Overlay.
 */
package journeymap.api.v2.client.display;

import java.util.List;

import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;

import org.jetbrains.annotations.Nullable;

/**
 * A filled area on the map: an outer ring, optionally with holes cut out of it.
 */
public class PolygonOverlay extends Overlay {
    private final ShapeProperties shapeProperties;
    private final MapPolygon outerArea;
    @Nullable
    private final List<MapPolygon> holes;

    /**
     * With this constructor the holes list stays null rather than empty, so callers of getHoles
     * must check for null.
     */
    public PolygonOverlay(String modId, int dimension, ShapeProperties shapeProperties, MapPolygon outerArea) {
        this(modId, dimension, shapeProperties, outerArea, null);
    }

    public PolygonOverlay(String modId, int dimension, ShapeProperties shapeProperties, MapPolygon outerArea,
                          @Nullable List<MapPolygon> holes) {
        super(modId);
        setDimension(dimension);
        this.shapeProperties = shapeProperties;
        this.outerArea = outerArea;
        // The holes list is kept as given, not copied, so later changes the caller makes to it
        // show through getHoles.
        this.holes = holes;
    }

    @Override
    public DisplayType getDisplayType() {
        return DisplayType.Polygon;
    }

    public ShapeProperties getShapeProperties() {
        return shapeProperties;
    }

    public MapPolygon getOuterArea() {
        return outerArea;
    }

    @Nullable
    public List<MapPolygon> getHoles() {
        return holes;
    }
}
