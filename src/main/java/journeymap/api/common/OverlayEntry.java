/*
 * Binds one registered overlay to the draw step that renders it, together with the facts recorded
 * when the binding was installed: dimension, interactivity, a polygon content generation, and
 * optional marker state and point. Every field is final, so changing any value means building a
 * new entry. The registry relies on this by comparing entries by reference to tell whether a key
 * was rebound since it was read.
 */
package journeymap.api.common;

import java.util.Objects;

import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.render.draw.OverlayDrawStep;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable runtime binding for one overlay object and its draw step.
 *
 * <p>This type and its members are internal to JourneyMap. Third-party
 * code must not construct, extend, or implement them. The
 * public {@code journeymap.api.v2} API should be used instead.</p>
 */
@ApiStatus.Internal
public final class OverlayEntry
{
    private final Overlay overlay;
    private final OverlayDrawStep drawStep;
    /**
     * The dimension the registry indexes this entry under. It is taken from the overlay when the
     * entry is built, so a later change to the overlay's own dimension does not move the entry
     * until a new one is committed.
     */
    private final int dimension;
    /**
     * Cached when the entry is built, from whether the overlay has a listener or a non-empty
     * title.
     */
    private final boolean interactive;
    /**
     * Zero for non-polygon overlays. For polygons it is a value from a process-wide counter taken
     * on each commit, so two commits of the same polygon get different values.
     */
    private final long polygonContentGeneration;
    /**
     * Null when the entry was built without marker data; the same holds for markerPoint.
     */
    @Nullable
    private final MarkerOverlayState markerState;
    @Nullable
    private final BlockPos markerPoint;

    public OverlayEntry(final Overlay overlay,
                        final OverlayDrawStep drawStep,
                        final int dimension,
                        final boolean interactive,
                        final long polygonContentGeneration,
                        @Nullable final MarkerOverlayState markerState,
                        @Nullable final BlockPos markerPoint)
    {
        this.overlay = overlay;
        this.drawStep = drawStep;
        this.dimension = dimension;
        this.interactive = interactive;
        this.polygonContentGeneration = polygonContentGeneration;
        this.markerState = markerState;
        this.markerPoint = markerPoint;
    }

    public Overlay overlay()
    {
        return overlay;
    }

    public OverlayDrawStep drawStep()
    {
        return drawStep;
    }

    public int dimension()
    {
        return dimension;
    }

    public boolean interactive()
    {
        return interactive;
    }

    public long polygonContentGeneration()
    {
        return polygonContentGeneration;
    }

    @Nullable
    public MarkerOverlayState markerState()
    {
        return markerState;
    }

    @Nullable
    public BlockPos markerPoint()
    {
        return markerPoint;
    }

    /**
     * Value equality across all seven fields, with overlay, draw step and marker data compared by
     * their own equals. The registry compares entries with == instead.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof OverlayEntry))
        {
            return false;
        }
        OverlayEntry that = (OverlayEntry) o;
        return interactive == that.interactive
                && polygonContentGeneration == that.polygonContentGeneration
                && dimension == that.dimension
                && Objects.equals(overlay, that.overlay)
                && Objects.equals(drawStep, that.drawStep)
                && Objects.equals(markerState, that.markerState)
                && Objects.equals(markerPoint, that.markerPoint);
    }

    /**
     * Hashes the same seven fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(overlay, drawStep, dimension, interactive, polygonContentGeneration, markerState, markerPoint);
    }

    @Override
    public String toString()
    {
        return "OverlayEntry[overlay=" + overlay
                + ", drawStep=" + drawStep
                + ", dimension=" + dimension
                + ", interactive=" + interactive
                + ", polygonContentGeneration=" + polygonContentGeneration
                + ", markerState=" + markerState
                + ", markerPoint=" + markerPoint
                + ']';
    }
}
