/*
 * An icon anchored at a point that can be changed. If the same object is shown again and only its
 * point differs, the wrapper moves the existing draw step and keeps its texture.
 */
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.common.util.BlockPos;

/**
 * An icon drawn at one block position, with its image anchor on that point.
 */
public class MarkerOverlay extends Overlay {
    private BlockPos point;
    private MapImage icon;

    public MarkerOverlay(String modId, BlockPos point, MapImage icon) {
        super(modId);
        this.point = point;
        this.icon = icon;
    }

    @Override
    public DisplayType getDisplayType() {
        return DisplayType.Marker;
    }

    public BlockPos getPoint() {
        return point;
    }

    /**
     * If the new point equals the one last committed, showing the marker again changes nothing.
     */
    public void setPoint(BlockPos point) {
        this.point = point;
    }

    public MapImage getIcon() {
        return icon;
    }

    public void setIcon(MapImage icon) {
        this.icon = icon;
    }
}
