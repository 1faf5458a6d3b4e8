/*
 * Holds the state of one overlay update between preparation and handoff to a draw step: a
 * candidate draw step, a captured marker state and point, and at most one prepared texture source.
 * A caller prepares the source once through one of the prepare methods. adoptSourceInto then hands
 * the source fields to the matching draw step and clears them, and publishSourceFrom publishes it
 * for polygons. Anything still held when cleanup runs is released there: the candidate is disposed
 * and the leases are closed, with failures returned rather than thrown.
 */
package journeymap.api.common;

import javax.annotation.Nullable;

import journeymap.api.v2.client.display.ImageOverlay;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.render.draw.DrawImageStep;
import journeymap.client.render.draw.DrawMarkerStep;
import journeymap.client.render.draw.DrawPolygonStep;
import journeymap.client.render.draw.OverlayDrawStep;
import journeymap.client.texture.MaterializedOverlayImage;
import journeymap.client.texture.SharedOverlayImageLease;
import journeymap.client.texture.WebMapTextureAdapterLease;

import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.ApiStatus;

/** Framework-private owner for one prepared overlay mutation. */
@ApiStatus.Internal
public final class PreparedOverlayUpdate extends OverlayMutationResult {
    private final Overlay overlay;
    @Nullable private OverlayDrawStep candidate;
    @Nullable private SharedOverlayImageLease sharedImageLease;
    @Nullable private MaterializedOverlayImage polygonMaterializedImage;
    @Nullable private WebMapTextureAdapterLease webMapTextureAdapterLease;
    @Nullable private ResourceLocation textureResource;
    @Nullable private ResourceLocation webMapTextureResource;
    @Nullable private ResourceLocation sourceLocation;
    @Nullable private MarkerOverlayState markerState;
    @Nullable private BlockPos markerPoint;
    /**
     * True from a successful prepare call until adoptSourceInto or cleanup; while it is set, any
     * further prepare call throws IllegalStateException.
     */
    private boolean sourcePrepared;

    PreparedOverlayUpdate(Overlay overlay) {
        super(Status.EMPTY);
        this.overlay = overlay;
    }

    Overlay getOverlay() {
        return overlay;
    }

    void captureMarkerState(MarkerOverlay marker) {
        // Any throwable from capture or getPoint clears both fields, so the point is never left
        // without its state. The point is read only when capture returned a non-null state.
        try {
            markerState = MarkerOverlayState.capture(marker);
            markerPoint = markerState == null ? null : marker.getPoint();
        } catch (Throwable ignored) {
            markerState = null;
            markerPoint = null;
        }
    }

    @Nullable MarkerOverlayState getMarkerState() {
        return markerState;
    }

    @Nullable BlockPos getMarkerPoint() {
        return markerPoint;
    }

    void setCandidate(OverlayDrawStep candidate) {
        this.candidate = candidate;
    }

    @Nullable OverlayDrawStep getCandidate() {
        return candidate;
    }

    void prepareImageSource(@Nullable ResourceLocation location, @Nullable SharedOverlayImageLease lease) {
        ensureSourceNotPrepared();
        // This parses as (location == null) == (lease == null), which is true when both are null
        // or both are set. So exactly one must be given: a borrowed location or a shared lease,
        // but not both and not neither.
        if (location == null == (lease == null)) {
            throw new IllegalArgumentException("Overlay image source must be borrowed or shared");
        }
        this.sourceLocation = location;
        this.sharedImageLease = lease;
        this.sourcePrepared = true;
    }

    void preparePolygonNativeSource(SharedOverlayImageLease lease, MaterializedOverlayImage materializedImage) {
        ensureSourceNotPrepared();
        if (lease == null || materializedImage == null) {
            throw new IllegalArgumentException("Polygon native texture requires a lease and materialization");
        }
        this.sharedImageLease = lease;
        this.polygonMaterializedImage = materializedImage;
        this.sourcePrepared = true;
    }

    void preparePolygonBorrowedSource(@Nullable ResourceLocation location,
                                      @Nullable ResourceLocation webMapLocation) {
        ensureSourceNotPrepared();
        // A webmap location without a render location is rejected. Both null is allowed and
        // becomes a borrowed source with no textures.
        if (location == null && webMapLocation != null) {
            throw new IllegalArgumentException("Polygon webmap texture requires a render texture");
        }
        this.textureResource = location;
        this.webMapTextureResource = webMapLocation;
        this.sourcePrepared = true;
    }

    void preparePolygonAdaptedSource(ResourceLocation renderLocation, WebMapTextureAdapterLease lease) {
        ensureSourceNotPrepared();
        if (renderLocation == null || lease == null) {
            throw new IllegalArgumentException("Adapted polygon texture requires a render texture and lease");
        }
        this.textureResource = renderLocation;
        this.webMapTextureAdapterLease = lease;
        this.sourcePrepared = true;
    }

    private void ensureSourceNotPrepared() {
        if (sourcePrepared) {
            throw new IllegalStateException("Overlay texture source was already prepared");
        }
    }

    void adoptSourceInto(OverlayDrawStep drawStep) {
        if (!sourcePrepared) {
            throw new IllegalStateException("Overlay texture source was not prepared");
        }
        // The draw step must be the class that matches the overlay type, or the cast throws
        // ClassCastException before any field changes.
        if (overlay instanceof MarkerOverlay) {
            ((DrawMarkerStep) drawStep).setTextureSource(sourceLocation, sharedImageLease);
            // Nulling the lease passes its ownership to the draw step, so cleanup will not close a
            // lease the step now uses.
            sharedImageLease = null;
        } else if (overlay instanceof ImageOverlay) {
            ((DrawImageStep) drawStep).setTextureSource(sourceLocation, sharedImageLease);
            sharedImageLease = null;
        } else if (overlay instanceof PolygonOverlay) {
            DrawPolygonStep polygonStep = (DrawPolygonStep) drawStep;
            // Polygon sources are checked in order: a materialized image means a native source,
            // then an adapter lease means an adapted source. Otherwise it is a borrowed source,
            // whose fields may both be null.
            if (polygonMaterializedImage != null) {
                polygonStep.setNativeTextureSource(sharedImageLease, polygonMaterializedImage);
                sharedImageLease = null;
                polygonMaterializedImage = null;
            } else if (webMapTextureAdapterLease != null) {
                polygonStep.setAdaptedTextureSource(textureResource, webMapTextureAdapterLease);
                textureResource = null;
                webMapTextureAdapterLease = null;
            } else {
                polygonStep.setBorrowedTextureSource(textureResource, webMapTextureResource);
                textureResource = null;
                webMapTextureResource = null;
            }
        } else {
            // Overlays that are not markers, images or polygons throw here with sourcePrepared
            // still set, so cleanup still releases the prepared lease.
            throw new IllegalArgumentException("Unsupported overlay type: " + overlay.getDisplayType());
        }
        // Clearing the flag only after a successful handoff allows a new prepare call for a later
        // update.
        sourcePrepared = false;
    }

    void publishSourceFrom(OverlayDrawStep drawStep) {
        // Only polygon steps publish a texture source; markers and images need no extra step.
        if (overlay instanceof PolygonOverlay) {
            ((DrawPolygonStep) drawStep).publishTextureSource();
        }
    }

    /**
     * Called once the caller has taken the candidate, so cleanup will not dispose a draw step that
     * is now in use elsewhere.
     */
    void releaseCandidateOwnership() {
        candidate = null;
    }

    @Override
    public @Nullable Throwable cleanup() {
        // Every field is copied and cleared before anything is released. This way state is reset
        // even if a release throws, and a second cleanup finds nothing left to dispose or close.
        OverlayDrawStep localCandidate = candidate;
        SharedOverlayImageLease localLease = sharedImageLease;
        WebMapTextureAdapterLease localAdapterLease = webMapTextureAdapterLease;
        candidate = null;
        sharedImageLease = null;
        webMapTextureAdapterLease = null;
        polygonMaterializedImage = null;
        textureResource = null;
        webMapTextureResource = null;
        sourceLocation = null;
        markerState = null;
        markerPoint = null;
        sourcePrepared = false;
        // The superclass cleanup runs first, and its failure, if any, is where the collected
        // failures start.
        Throwable cleanupFailure = super.cleanup();
        if (localCandidate != null) {
            try {
                localCandidate.dispose();
            } catch (Throwable failure) {
                // The failure is folded in with addFailure instead of being thrown, so both leases
                // are still closed when dispose fails.
                cleanupFailure = addFailure(cleanupFailure, failure);
            }
        }
        if (localLease != null) {
            try {
                localLease.close();
            } catch (Throwable failure) {
                cleanupFailure = addFailure(cleanupFailure, failure);
            }
        }
        if (localAdapterLease != null) {
            try {
                localAdapterLease.close();
            } catch (Throwable failure) {
                cleanupFailure = addFailure(cleanupFailure, failure);
            }
        }
        return cleanupFailure;
    }
}
