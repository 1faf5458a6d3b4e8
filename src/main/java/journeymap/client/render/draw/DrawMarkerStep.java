package journeymap.client.render.draw;

import javax.annotation.Nullable;

import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.common.util.BlockPos;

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
        if (isDisposed() || getSharedImageLease() != null || !expectedLocation.equals(getBorrowedLocation())) {
            return false;
        }
        position = null;
        return true;
    }

    @Override
    public synchronized void invalidate() {
        position = null;
        super.invalidate();
    }

    @Override
    public void dispose() {
        synchronized (this) {
            position = null;
        }
        super.dispose();
    }
}
