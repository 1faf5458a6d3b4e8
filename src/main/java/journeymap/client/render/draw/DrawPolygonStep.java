package journeymap.client.render.draw;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.render.backend.DrawLayers;
import journeymap.client.render.backend.LayerSink;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.backend.RenderPose;
import journeymap.client.render.map.MapRenderer;
import journeymap.client.texture.MaterializedOverlayImage;
import journeymap.client.texture.SharedOverlayImageLease;
import journeymap.client.texture.WebMapTextureAdapterLease;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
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
    /**
     * The texture fields and disposed are guarded by this; the overlay is read without the lock.
     */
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
    /** The outer ring on screen, as the last draw drew it. */
    @Nullable
    private Path2D.Double drawnArea;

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
        // The old leases are detached under the lock and closed after leaving it, so close never
        // runs while the monitor is held.
        AutoCloseable[] previous;
        synchronized (this) {
            previous = takeLeases();
            this.nativeLease = lease;
            this.materializedImage = materializedImage;
            // The draw always uses the materialised image's location.
            this.textureLocation = materializedImage.location();
            // Known to WebMap only once published.
            this.webMapTextureLocation = null;
        }
        // The new lease is passed as installed, so setting the same lease again does not close it.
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
        // A borrowed source owns nothing, so every lease held before is closed.
        closeReplaced(previous, null);
    }

    /**
     * Makes a native or adapted texture servable by WebMap and records the location WebMap uses.
     * A borrowed texture is used as given. A no-op in the texture managers while WebMap is absent.
     */
    public synchronized void publishTextureSource() {
        // For a native texture, WebMap uses the same location.
        if (nativeLease != null) {
            nativeLease.publishForWebMap();
            webMapTextureLocation = textureLocation;
        } else if (adapterLease != null) {
            // An adapted texture gets the location of its adapter copy. A borrowed one keeps the
            // location it was given.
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
        // A borrowed WebMap location was given, not derived, so it survives.
        if (nativeLease != null || adapterLease != null) {
            webMapTextureLocation = null;
        }
    }

    @Override
    public void dispose() {
        AutoCloseable[] owned;
        synchronized (this) {
            // After this, draw returns at once and publishing does nothing, since no lease is
            // left.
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
        // Both slots may be null; closeReplaced skips nulls.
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
        // Every lease is tried even after one fails. Checked exceptions are wrapped, and later
        // failures are added as suppressed.
        RuntimeException failure = null;
        for (AutoCloseable lease : leases) {
            // An identity check, so only the exact installed object is spared.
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

    /**
     * The outer ring filled (a fan from its first point, so a convex ring fills exactly; holes are
     * not cut out of the fill), textured when the step has a texture (repeating every 16 blocks),
     * then every ring's edges stroked, and the label below the ring.
     */
    @Override
    public void draw(RenderContext ctx, MapRenderer renderer, UIState uiState) {
        // Only the texture location is read under the lock; the geometry comes from the overlay.
        ResourceLocation texture;
        synchronized (this) {
            if (disposed) {
                return;
            }
            texture = textureLocation;
        }
        ShapeProperties shape = overlay.getShapeProperties();
        List<Point2D.Double> outer = toScreen(renderer, overlay.getOuterArea());
        Path2D.Double area = new Path2D.Double();
        for (Point2D.Double point : outer) {
            // The first point starts the path and the rest extend it.
            if (area.getCurrentPoint() == null) {
                area.moveTo(point.x, point.y);
            } else {
                area.lineTo(point.x, point.y);
            }
        }
        area.closePath();
        // The bounds give the texture origin at their top-left and the label position.
        Rectangle2D bounds = area.getBounds2D();
        DrawLayers layers = RenderBackends.get().layers();
        RenderPose pose = ctx.currentPose();
        LayerSink fill;
        // A null location gives an untextured fill.
        if (texture != null) {
            TextureManager textureManager = Minecraft.func_71410_x().func_110434_K();
            textureManager.func_110577_a(texture);
            fill = ctx.layer(layers.polygonWithTexture(textureManager.func_110581_b(texture).func_110552_b()));
        } else {
            fill = ctx.layer(layers.polygonWithoutTexture());
        }
        // One texture repeat spans 16 blocks. At 2 px per block that is 32 px, so u goes from 0 to
        // 1 over the first 32 px right of the bounds.
        double textureSize = 16 * renderer.getPixelsPerBlock();
        // A fan of n points makes n - 2 triangles. With 5 points these are (0,1,2), (0,2,3) and
        // (0,3,4); fewer than 3 points draw no fill.
        for (int i = 1; i + 1 < outer.size(); i++) {
            for (Point2D.Double point : List.of(outer.get(0), outer.get(i), outer.get(i + 1))) {
                color(fill.pos(pose, point.x, point.y, 0), shape.getFillColor(), shape.getFillOpacity())
                        .uv((float) ((point.x - bounds.getX()) / textureSize), (float) ((point.y - bounds.getY()) / textureSize)).endVertex();
            }
        }
        // The fill layer is closed before the strokes, which open their own layers.
        ctx.flushLayers();
        List<List<Point2D.Double>> rings = new ArrayList<>();
        rings.add(outer);
        // A polygon may have no holes at all.
        if (overlay.getHoles() != null) {
            overlay.getHoles().forEach(hole -> rings.add(toScreen(renderer, hole)));
        }
        for (List<Point2D.Double> ring : rings) {
            // The modulo joins the last point to the first. A one-point ring gives a zero-length
            // edge, which stroke skips.
            for (int i = 0; i < ring.size(); i++) {
                stroke(ctx, pose, ring.get(i), ring.get((i + 1) % ring.size()), shape);
            }
        }
        // Recorded only after a draw, so isUnder is false until the first draw.
        synchronized (this) {
            drawnArea = area;
        }
        // The label is centred under the outer ring's bounding box.
        OverlayDrawStep.drawLabel(ctx, overlay, uiState, new Point2D.Double(bounds.getCenterX(), bounds.getMaxY()));
    }

    /** One edge as a strip strokeWidth wide, centred on the edge. */
    private static void stroke(RenderContext ctx, RenderPose pose, Point2D.Double from, Point2D.Double to, ShapeProperties shape) {
        // A repeated point gives a zero length, which would divide by zero below.
        double length = from.distance(to);
        if (length == 0) {
            return;
        }
        // The normal is the edge's perpendicular scaled to half the stroke width. Edge (0,0) to
        // (10,0) with width 4 gives (0, 2), a strip from y -2 to 2.
        double nx = -(to.y - from.y) / length * shape.getStrokeWidth() / 2;
        double ny = (to.x - from.x) / length * shape.getStrokeWidth() / 2;
        LayerSink sink = ctx.layer(RenderBackends.get().layers().polygonStroke());
        color(sink.pos(pose, from.x + nx, from.y + ny, 0), shape.getStrokeColor(), shape.getStrokeOpacity()).endVertex();
        color(sink.pos(pose, from.x - nx, from.y - ny, 0), shape.getStrokeColor(), shape.getStrokeOpacity()).endVertex();
        color(sink.pos(pose, to.x + nx, to.y + ny, 0), shape.getStrokeColor(), shape.getStrokeOpacity()).endVertex();
        color(sink.pos(pose, to.x - nx, to.y - ny, 0), shape.getStrokeColor(), shape.getStrokeOpacity()).endVertex();
        ctx.flushLayers();
    }

    private static LayerSink color(LayerSink sink, int rgb, float alpha) {
        // 0xRRGGBB becomes components from 0 to 1. 0x0077FF gives 0, 119/255 ≈ 0.467 and 1. Any
        // top byte is ignored, and alpha comes from the opacity.
        return sink.color(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, alpha);
    }

    /** The polygon's points at their blocks' centres, on screen. */
    private static List<Point2D.Double> toScreen(MapRenderer renderer, MapPolygon polygon) {
        List<Point2D.Double> points = new ArrayList<>();
        for (BlockPos pos : polygon.getPoints()) {
            // The points are block centres, matching the marker's point.
            points.add(renderer.toScreen(pos.getX() + 0.5, pos.getZ() + 0.5));
        }
        return points;
    }

    @Override
    public synchronized boolean isUnder(double x, double y) {
        // Tested against the path from the last draw, in that draw's screen coordinates. Holes are
        // not excluded.
        return drawnArea != null && drawnArea.contains(x, y);
    }

    @Override
    public String toString() {
        return "DrawPolygonStep[" + overlay.getGuid() + "]";
    }
}
