package journeymap.api.client.impl;

import java.util.List;
import java.util.Objects;

import journeymap.client.render.draw.OverlayDrawStep;

import org.jetbrains.annotations.ApiStatus;

/**
 * The draw steps of the interactive overlays (with a listener or a title) prepared for the
 * fullscreen map, in draw order, with the interactive revision they were built against.
 */
@ApiStatus.Internal
public final class PreparedInteractiveView {
    /**
     * Equality needs the key, the interactive revision and the step list to all match.
     */
    private final OverlayViewKey key;
    private final long interactiveRevision;
    /**
     * Stored as passed, not copied. The caller must not change the list afterwards, since equals
     * and hashCode read it.
     */
    private final List<OverlayDrawStep> drawSteps;

    /**
     * @param drawSteps read-only list, sorted by display order
     */
    public PreparedInteractiveView(OverlayViewKey key, long interactiveRevision, List<OverlayDrawStep> drawSteps) {
        this.key = key;
        this.interactiveRevision = interactiveRevision;
        this.drawSteps = drawSteps;
    }

    public OverlayViewKey key() {
        return key;
    }

    public List<OverlayDrawStep> drawSteps() {
        return drawSteps;
    }

    public long interactiveRevision() {
        return interactiveRevision;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PreparedInteractiveView)) return false;
        PreparedInteractiveView that = (PreparedInteractiveView) o;
        return interactiveRevision == that.interactiveRevision
                && key.equals(that.key)
                && drawSteps.equals(that.drawSteps);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal views hash alike.
        return Objects.hash(key, interactiveRevision, drawSteps);
    }

    @Override
    public String toString() {
        // Prints only the step count, not the steps.
        return "PreparedInteractiveView[key=" + key
                + ", interactiveRevision=" + interactiveRevision
                + ", drawSteps=" + drawSteps.size()
                + "]";
    }
}
