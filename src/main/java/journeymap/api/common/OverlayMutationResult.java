/*
 * Reports what a registry mutation did and carries the draw steps it retired, so they can be
 * disposed of separately from the mutation. Results start in a given status and are filled in
 * later by complete, completeBulk and setFailure. Three shared instances cover the no-change and
 * simple applied outcomes that retire nothing. cleanup disposes each retired step, keeping the
 * first thrown failure and attaching later ones to it as suppressed.
 */
package journeymap.api.common;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import journeymap.client.render.draw.OverlayDrawStep;

import org.jetbrains.annotations.ApiStatus;

/**
 * Result object for overlay registry mutations.
 *
 * <p>This type and its members are internal to JourneyMap. Third-party
 * code must not construct, extend, or implement them. The
 * public {@code journeymap.api.v2} API should be used instead.</p>
 */
@ApiStatus.Internal
public class OverlayMutationResult
{
    /**
     * Mutation status.
     */
    public enum Status {APPLIED, SUPERSEDED, FAILED, EMPTY}

    /**
     * Shared singletons holding no retired steps. cleanup recognises them by identity and returns
     * at once without touching their fields.
     */
    private static final OverlayMutationResult EMPTY = new OverlayMutationResult(Status.EMPTY);
    /**
     * Both applied singletons report renderChanged true; they differ only in interactiveChanged,
     * which is what applied selects on.
     */
    private static final OverlayMutationResult APPLIED_RENDER = new OverlayMutationResult(Status.APPLIED, true, false, null, Collections.emptyList());
    private static final OverlayMutationResult APPLIED_INTERACTIVE = new OverlayMutationResult(Status.APPLIED, true, true, null, Collections.emptyList());

    /**
     * Not final because a result is built first and completed once the mutation's outcome is
     * known.
     */
    private Status status;
    private boolean renderChanged;
    private boolean interactiveChanged;
    @Nullable private Throwable failure;
    /**
     * One retired step comes from single-key mutations and a list from bulk ones; cleanup disposes
     * both.
     */
    @Nullable private OverlayDrawStep retiredStep;
    private List<OverlayDrawStep> retiredSteps;

    OverlayMutationResult(final Status status)
    {
        this(status, false, false, null, Collections.emptyList());
    }

    OverlayMutationResult(final Status status,
                                 final boolean renderChanged,
                                 final boolean interactiveChanged,
                                 @Nullable final OverlayDrawStep retiredStep,
                                 final List<OverlayDrawStep> retiredSteps)
    {
        this.status = status;
        this.renderChanged = renderChanged;
        this.interactiveChanged = interactiveChanged;
        this.retiredStep = retiredStep;
        this.retiredSteps = retiredSteps;
    }

    /**
    * Shared no-change result.
    */
    public static OverlayMutationResult empty()
    {
        return EMPTY;
    }

    static OverlayMutationResult applied(final boolean interactiveChanged)
    {
        return interactiveChanged ? APPLIED_INTERACTIVE : APPLIED_RENDER;
    }

    public Status getStatus()
    {
        return status;
    }

    public boolean isRenderChanged()
    {
        return renderChanged;
    }

    public boolean isInteractiveChanged()
    {
        return interactiveChanged;
    }

    @Nullable
    public Throwable getFailure()
    {
        return failure;
    }

    /**
     * Records the outcome of a single-key mutation and leaves retiredSteps as constructed.
     */
    void complete(final Status status, final boolean renderChanged, final boolean interactiveChanged,
                  @Nullable final OverlayDrawStep retiredStep)
    {
        this.status = status;
        this.renderChanged = renderChanged;
        this.interactiveChanged = interactiveChanged;
        this.retiredStep = retiredStep;
    }

    /**
     * Status follows renderChanged: true gives APPLIED and false gives EMPTY.
     */
    void completeBulk(final boolean renderChanged, final boolean interactiveChanged,
                      final List<OverlayDrawStep> retiredSteps)
    {
        this.status = renderChanged ? Status.APPLIED : Status.EMPTY;
        this.renderChanged = renderChanged;
        this.interactiveChanged = interactiveChanged;
        this.retiredSteps = retiredSteps;
    }

    void setFailure(final Throwable failure)
    {
        this.failure = failure;
    }

    /**
    * Disposes retired draw steps.
    *
    * @return a cleanup failure, if one occurred
    */
    @Nullable
    public Throwable cleanup()
    {
        if (this == EMPTY || this == APPLIED_RENDER || this == APPLIED_INTERACTIVE)
        {
            return null;
        }
        // Both references are taken and the fields cleared before any disposal, so a second
        // cleanup call disposes nothing again.
        final OverlayDrawStep localRetiredStep = this.retiredStep;
        final List<OverlayDrawStep> localRetiredSteps = this.retiredSteps;
        this.retiredStep = null;
        this.retiredSteps = Collections.emptyList();
        Throwable cleanupFailure = null;
        // Each step is disposed even if an earlier one threw. The first failure is returned and
        // later ones are attached to it.
        if (localRetiredStep != null) cleanupFailure = dispose(localRetiredStep, cleanupFailure);
        for (final OverlayDrawStep drawStep : localRetiredSteps)
        {
            cleanupFailure = dispose(drawStep, cleanupFailure);
        }
        return cleanupFailure;
    }

    @Nullable
    static Throwable addFailure(@Nullable final Throwable first, final Throwable next)
    {
        // Returns next when nothing has failed yet. A Throwable cannot suppress itself, so next is
        // skipped when it is first.
        if (first == null) return next;
        if (first != next) first.addSuppressed(next);
        return first;
    }

    @Nullable
    private static Throwable dispose(final OverlayDrawStep drawStep, @Nullable final Throwable failure)
    {
        try
        {
            drawStep.dispose();
            return failure;
        }
        catch (final Throwable cleanupFailure)
        {
            return addFailure(failure, cleanupFailure);
        }
    }
}
