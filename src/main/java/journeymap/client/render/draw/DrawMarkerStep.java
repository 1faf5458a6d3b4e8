package journeymap.client.render.draw;

import java.awt.geom.Point2D;

import javax.annotation.Nullable;

import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.map.MapRenderer;

import net.minecraft.util.ResourceLocation;

/**
 * Draw step of a marker: its icon at its point.
 */
public class DrawMarkerStep extends TexturedOverlayStep<MarkerOverlay> {
    /**
     * Derived and kept until invalidated.
     */
    @Nullable
    private BlockPos position;

    public DrawMarkerStep(MarkerOverlay marker) {
        super(marker);
    }

    /**
     * Forgets the cached position when the step still draws the expected borrowed texture, so the
     * marker's moved point is used from the next draw on.
     *
     * @return false when the texture differs (or is a shared image) and the step must be rebuilt
     */
    public synchronized boolean tryInvalidatePosition(ResourceLocation expectedLocation) {
        // A shared image or a different texture cannot be kept by clearing the position alone, so
        // the caller rebuilds the step.
        if (isDisposed() || getSharedImageLease() != null || !expectedLocation.equals(getBorrowedLocation())) {
            return false;
        }
        position = null;
        return true;
    }

    /**
     * The icon at its display size with its anchor on the marker's point (the block's centre),
     * and the label below it.
     */
    @Override
    public void draw(RenderContext ctx, MapRenderer renderer, UIState uiState) {
        // The position is read under the monitor and the drawing is done outside it.
        BlockPos point;
        synchronized (this) {
            if (isDisposed()) {
                return;
            }
            if (position == null) {
                // Read from the overlay once and reused until invalidated or disposed.
                position = getOverlay().getPoint();
            }
            point = position;
        }
        MapImage icon = getOverlay().getIcon();
        // Plus 0.5 puts the point at the block's centre.
        Point2D.Double screen = renderer.toScreen(point.getX() + 0.5, point.getZ() + 0.5);
        // The anchor offset puts the anchor on the point. With anchor (8, 16), the top-left corner
        // is 8 px left of the point and 16 px above it.
        drawImage(ctx, icon, screen.x - icon.getAnchorX(), screen.y - icon.getAnchorY(), icon.getDisplayWidth(), icon.getDisplayHeight());
        // The label y is the icon's bottom edge.
        OverlayDrawStep.drawLabel(ctx, getOverlay(), uiState, new Point2D.Double(screen.x, screen.y - icon.getAnchorY() + icon.getDisplayHeight()));
    }

    @Override
    public synchronized void invalidate() {
        // The position is cleared before the superclass invalidation runs.
        position = null;
        super.invalidate();
    }

    @Override
    public void dispose() {
        // Only the field is cleared under the lock; super.dispose runs outside it.
        synchronized (this) {
            position = null;
        }
        super.dispose();
    }
}
