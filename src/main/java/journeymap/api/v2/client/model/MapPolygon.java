package journeymap.api.v2.client.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import journeymap.api.v2.common.util.BlockPos;

/**
 * A closed ring of block positions, in drawing order; the last point joins the first.
 */
public class MapPolygon {
    private final List<BlockPos> points;

    public MapPolygon(BlockPos... points) {
        // Arrays.asList only wraps the array, but the list constructor copies it, so changing the
        // array later does not move the polygon.
        this(Arrays.asList(points));
    }

    /**
     * The points are copied, so later changes to the given list do not move the polygon.
     */
    public MapPolygon(List<BlockPos> points) {
        this.points = new ArrayList<>(points);
    }

    /**
     * Returns the internal list, so changes made through it do move the polygon.
     */
    public List<BlockPos> getPoints() {
        return points;
    }
}
