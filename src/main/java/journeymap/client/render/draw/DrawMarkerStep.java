package journeymap.client.render.draw;

import javax.annotation.Nullable;

import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.texture.SharedOverlayImageLease;

import net.minecraft.util.ResourceLocation;

/**
 * Draw step of a marker: its icon at its point. The icon is a borrowed texture location, or a
 * shared in-memory image whose lease this step owns.
 */
public class DrawMarkerStep implements OverlayDrawStep {
    private final MarkerOverlay marker;
    @Nullable
    private ResourceLocation borrowedLocation;
    @Nullable
    private SharedOverlayImageLease lease;
    /**
     * Derived and kept until invalidated.
     */
    @Nullable
    private BlockPos position;
    @Nullable
    private ResourceLocation textureLocation;
    private boolean disposed;

    public DrawMarkerStep(MarkerOverlay marker) {
        this.marker = marker;
    }

    @Override
    public MarkerOverlay getOverlay() {
        return marker;
    }

    @Override
    public int getDisplayOrder() {
        return marker.getDisplayOrder();
    }

    /**
     * Takes the icon source: exactly one of a borrowed location and a shared lease. A lease held
     * before is closed.
     */
    public void setTextureSource(@Nullable ResourceLocation location, @Nullable SharedOverlayImageLease lease) {
        SharedOverlayImageLease previous;
        synchronized (this) {
            previous = this.lease;
            this.borrowedLocation = location;
            this.lease = lease;
            this.textureLocation = null;
        }
        if (previous != null && previous != lease) {
            previous.close();
        }
    }

    /**
     * Forgets the cached position when the step still draws the expected borrowed texture, so the
     * marker's moved point is used from the next draw on.
     *
     * @return false when the texture differs (or is a shared image) and the step must be rebuilt
     */
    public synchronized boolean tryInvalidatePosition(ResourceLocation expectedLocation) {
        if (disposed || lease != null || !expectedLocation.equals(borrowedLocation)) {
            return false;
        }
        position = null;
        return true;
    }

    /**
     * The point the marker is drawn at: the marker's point when first asked after a commit.
     */
    public synchronized BlockPos getPosition() {
        if (position == null) {
            position = marker.getPoint();
        }
        return position;
    }

    @Nullable
    public synchronized ResourceLocation getBorrowedLocation() {
        return borrowedLocation;
    }

    @Nullable
    public synchronized SharedOverlayImageLease getSharedImageLease() {
        return lease;
    }

    /**
     * The texture to bind: the borrowed location, or the shared image's location once it is
     * materialised on the client thread. Null after dispose.
     */
    @Nullable
    public ResourceLocation getTextureLocation() {
        SharedOverlayImageLease source;
        synchronized (this) {
            if (textureLocation != null || lease == null) {
                return textureLocation != null ? textureLocation : borrowedLocation;
            }
            source = lease;
        }
        // Materialising may wait for the client thread, so it runs outside this step's monitor.
        ResourceLocation resolved = source.materialize().location();
        synchronized (this) {
            if (lease == source) {
                textureLocation = resolved;
            }
        }
        return resolved;
    }

    @Override
    public synchronized void invalidate() {
        position = null;
        textureLocation = null;
    }

    @Override
    public void dispose() {
        SharedOverlayImageLease owned;
        synchronized (this) {
            owned = lease;
            lease = null;
            borrowedLocation = null;
            textureLocation = null;
            position = null;
            disposed = true;
        }
        if (owned != null) {
            owned.close();
        }
    }

    @Override
    public synchronized boolean isDisposed() {
        return disposed;
    }

    @Override
    public String toString() {
        return "DrawMarkerStep[" + marker.getGuid() + "]";
    }
}
