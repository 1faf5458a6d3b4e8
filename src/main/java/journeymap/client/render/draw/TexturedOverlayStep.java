package journeymap.client.render.draw;

import javax.annotation.Nullable;

import journeymap.api.v2.client.display.Overlay;
import journeymap.client.texture.SharedOverlayImageLease;

import net.minecraft.util.ResourceLocation;

/**
 * Draw step of an overlay drawn with one image: the image is a borrowed texture location, or a
 * shared in-memory image whose lease this step owns.
 */
public abstract class TexturedOverlayStep<O extends Overlay> implements OverlayDrawStep {
    private final O overlay;
    @Nullable
    private ResourceLocation borrowedLocation;
    @Nullable
    private SharedOverlayImageLease lease;
    /**
     * Derived and kept until invalidated.
     */
    @Nullable
    private ResourceLocation textureLocation;
    private boolean disposed;

    protected TexturedOverlayStep(O overlay) {
        this.overlay = overlay;
    }

    @Override
    public O getOverlay() {
        return overlay;
    }

    @Override
    public int getDisplayOrder() {
        return overlay.getDisplayOrder();
    }

    /**
     * Takes the image source: exactly one of a borrowed location and a shared lease. A lease held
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

    @Nullable
    public synchronized ResourceLocation getBorrowedLocation() {
        return borrowedLocation;
    }

    @Nullable
    public synchronized SharedOverlayImageLease getSharedImageLease() {
        return lease;
    }

    @Override
    public synchronized void invalidate() {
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
        return getClass().getSimpleName() + "[" + overlay.getGuid() + "]";
    }
}
