package journeymap.api.client.impl;

import java.util.List;
import java.util.Objects;

import journeymap.client.render.draw.OverlayDrawStep;

import org.jetbrains.annotations.ApiStatus;

/**
 * The overlay draw steps prepared for one view, in draw order, with the revisions they were built
 * against.
 */
@ApiStatus.Internal
public final class PreparedOverlayView {
    private final OverlayViewKey key;
    private final long renderRevision;
    /**
     * Has no getter. It is read only by equals, hashCode and toString, so a polygon commit alone
     * makes two views differ.
     */
    private final long polygonContentRevision;
    private final List<OverlayDrawStep> drawSteps;

    /**
     * @param polygonContentRevision the highest polygon content generation among the steps, or 0
     *                               without polygons; it changes whenever a polygon is committed
     * @param drawSteps              read-only list, sorted by display order
     */
    public PreparedOverlayView(OverlayViewKey key, long renderRevision, long polygonContentRevision, List<OverlayDrawStep> drawSteps) {
        this.key = key;
        this.renderRevision = renderRevision;
        this.polygonContentRevision = polygonContentRevision;
        // Stored as passed, not copied. The caller must not change the list afterwards, since
        // equals and hashCode read it.
        this.drawSteps = drawSteps;
    }

    public OverlayViewKey key() {
        return key;
    }

    public long renderRevision() {
        return renderRevision;
    }

    public List<OverlayDrawStep> drawSteps() {
        return drawSteps;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PreparedOverlayView)) return false;
        PreparedOverlayView that = (PreparedOverlayView) o;
        // A view with the same render revision still differs from another when a polygon was
        // committed in between.
        return renderRevision == that.renderRevision
                && polygonContentRevision == that.polygonContentRevision
                && key.equals(that.key)
                && drawSteps.equals(that.drawSteps);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, renderRevision, polygonContentRevision, drawSteps);
    }

    @Override
    public String toString() {
        return "PreparedOverlayView[key=" + key
                + ", renderRevision=" + renderRevision
                + ", polygonContentRevision=" + polygonContentRevision
                + ", drawSteps=" + drawSteps.size()
                + "]";
    }
}
