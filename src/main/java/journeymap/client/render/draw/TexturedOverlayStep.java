package journeymap.client.render.draw;

import java.awt.geom.Rectangle2D;

import javax.annotation.Nullable;

import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.client.model.MapImage;
import journeymap.client.render.backend.DrawLayers;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.texture.SharedOverlayImageLease;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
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
    /** The screen rectangle the last draw covered. */
    @Nullable
    private Rectangle2D.Double drawnArea;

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
        // The old lease is taken under the lock but closed after the lock is let go.
        SharedOverlayImageLease previous;
        synchronized (this) {
            previous = this.lease;
            this.borrowedLocation = location;
            this.lease = lease;
            // Clearing the derived location makes the next draw take it from the new source.
            this.textureLocation = null;
        }
        // Passing the lease already held does not close it, since the step still holds it.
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
            // The lease is taken and cleared under the lock and closed outside it. A second
            // dispose finds none, so it closes nothing.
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
    public synchronized boolean isUnder(double x, double y) {
        return drawnArea != null && drawnArea.contains(x, y);
    }

    /**
     * The image over the screen rectangle, tinted and turned as the image says: from the borrowed
     * location, or from the shared image made a texture. The location is kept until invalidated.
     */
    protected void drawImage(RenderContext ctx, MapImage image, double x, double y, double width, double height) {
        ResourceLocation location;
        synchronized (this) {
            if (textureLocation == null) {
                // A borrowed location wins; the lease is only made a texture when no location is
                // borrowed, and only once until invalidated.
                textureLocation = borrowedLocation != null ? borrowedLocation : lease.materialize().location();
            }
            location = textureLocation;
            // The hit area is the rectangle as given, before the image's rotation is applied.
            drawnArea = new Rectangle2D.Double(x, y, width, height);
        }
        TextureManager textureManager = Minecraft.func_71410_x().func_110434_K();
        textureManager.func_110577_a(location);
        int textureId = textureManager.func_110581_b(location).func_110552_b();
        DrawLayers layers = RenderBackends.get().layers();
        // The image's blur flag picks the filtered or unfiltered icon layer; the whole texture (0
        // to 1) is drawn.
        DrawUtil.drawQuad(ctx, ctx.layer(image.isBlur() ? layers.icon(textureId) : layers.iconNoBlur(textureId)), image.getColor(),
                image.getOpacity(), x, y, width, height, 0, 0, 1, 1, image.getRotation(), false);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + overlay.getGuid() + "]";
    }
}
