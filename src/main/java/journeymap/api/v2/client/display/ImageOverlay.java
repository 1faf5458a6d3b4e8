/*
 * Holds an image and the two corner blocks it spans, all fixed when it is built. When the overlay
 * is shown, the plugin wrapper makes a texture source from getImage(): it borrows a resource
 * location, or shares an in-memory image through the image manager.
 */
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.common.util.BlockPos;

/**
 * An image stretched over the map area between two corner blocks.
 */
public class ImageOverlay extends Overlay {
    private final BlockPos northWestPoint;
    private final BlockPos southEastPoint;
    private final MapImage image;

    public ImageOverlay(String modId, BlockPos northWestPoint, BlockPos southEastPoint, MapImage image) {
        super(modId);
        this.northWestPoint = northWestPoint;
        this.southEastPoint = southEastPoint;
        this.image = image;
    }

    @Override
    public DisplayType getDisplayType() {
        // Overlays are keyed by display type and guid, so this Image type keeps the overlay apart
        // from a marker or polygon with the same guid.
        return DisplayType.Image;
    }

    public BlockPos getNorthWestPoint() {
        return northWestPoint;
    }

    public BlockPos getSouthEastPoint() {
        return southEastPoint;
    }

    public MapImage getImage() {
        return image;
    }
}
