package journeymap.client.render.draw;

import javax.annotation.Nullable;

import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.client.texture.MaterializedOverlayImage;
import journeymap.client.texture.SharedOverlayImageLease;
import journeymap.client.texture.WebMapTextureAdapterLease;

import net.minecraft.util.ResourceLocation;

/**
 * Draw step of a polygon: its areas filled and stroked, optionally textured. The texture comes in
 * one of three forms:
 * <ul>
 *     <li>native: a shared in-memory image, already materialised; WebMap serves the same texture
 *     once it is published;</li>
 *     <li>adapted: a resource texture, with a WebMap adapter copy that is published for WebMap;</li>
 *     <li>borrowed: a texture location (or none) and the location WebMap uses, both as given.</li>
 * </ul>
 * The step owns the lease of a native or adapted texture.
 */
public class DrawPolygonStep implements OverlayDrawStep {
    private final PolygonOverlay overlay;
    @Nullable
    private SharedOverlayImageLease nativeLease;
    @Nullable
    private MaterializedOverlayImage materializedImage;
    @Nullable
    private WebMapTextureAdapterLease adapterLease;
    @Nullable
    private ResourceLocation textureLocation;
    @Nullable
    private ResourceLocation webMapTextureLocation;
    private boolean disposed;

    public DrawPolygonStep(PolygonOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public PolygonOverlay getOverlay() {
        return overlay;
    }

    @Override
    public int getDisplayOrder() {
        return overlay.getDisplayOrder();
    }

    public void setNativeTextureSource(SharedOverlayImageLease lease, MaterializedOverlayImage materializedImage) {
        AutoCloseable[] previous;
        synchronized (this) {
            previous = takeLeases();
            this.nativeLease = lease;
            this.materializedImage = materializedImage;
            this.textureLocation = materializedImage.location();
            // Known to WebMap only once published.
            this.webMapTextureLocation = null;
        }
        closeReplaced(previous, lease);
    }

    public void setAdaptedTextureSource(ResourceLocation location, WebMapTextureAdapterLease lease) {
        AutoCloseable[] previous;
        synchronized (this) {
            previous = takeLeases();
            this.adapterLease = lease;
            this.textureLocation = location;
            this.webMapTextureLocation = null;
        }
        closeReplaced(previous, lease);
    }

    public void setBorrowedTextureSource(@Nullable ResourceLocation location, @Nullable ResourceLocation webMapLocation) {
        AutoCloseable[] previous;
        synchronized (this) {
            previous = takeLeases();
            this.textureLocation = location;
            this.webMapTextureLocation = webMapLocation;
        }
        closeReplaced(previous, null);
    }

    /**
     * Makes a native or adapted texture servable by WebMap and records the location WebMap uses.
     * A borrowed texture is used as given. A no-op in the texture managers while WebMap is absent.
     */
    public synchronized void publishTextureSource() {
        if (nativeLease != null) {
            nativeLease.publishForWebMap();
            webMapTextureLocation = textureLocation;
        } else if (adapterLease != null) {
            webMapTextureLocation = adapterLease.publishForWebMap();
        }
    }

    /**
     * The polygon's points and shape are read from the overlay at each draw. What is derived is the
     * WebMap location of an owned texture: it is forgotten until the texture is published again,
     * which the commit that invalidates the step does.
     */
    @Override
    public synchronized void invalidate() {
        if (nativeLease != null || adapterLease != null) {
            webMapTextureLocation = null;
        }
    }

    @Override
    public void dispose() {
        AutoCloseable[] owned;
        synchronized (this) {
            owned = takeLeases();
            textureLocation = null;
            webMapTextureLocation = null;
            disposed = true;
        }
        closeReplaced(owned, null);
    }

    @Override
    public synchronized boolean isDisposed() {
        return disposed;
    }

    /**
     * Detaches the leases held now; the caller closes them outside the monitor.
     */
    private AutoCloseable[] takeLeases() {
        AutoCloseable[] leases = {nativeLease, adapterLease};
        nativeLease = null;
        materializedImage = null;
        adapterLease = null;
        return leases;
    }

    /**
     * Closes the detached leases except the one just installed; the first failure is rethrown
     * after all were closed.
     */
    private static void closeReplaced(AutoCloseable[] leases, @Nullable AutoCloseable installed) {
        RuntimeException failure = null;
        for (AutoCloseable lease : leases) {
            if (lease == null || lease == installed) {
                continue;
            }
            try {
                lease.close();
            } catch (Exception e) {
                RuntimeException next = e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
                if (failure == null) {
                    failure = next;
                } else {
                    failure.addSuppressed(next);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public String toString() {
        return "DrawPolygonStep[" + overlay.getGuid() + "]";
    }
}
