package journeymap.client.texture;

import java.util.Objects;

import journeymap.common.Journeymap;

import org.jetbrains.annotations.ApiStatus;

/**
 * Coordinates overlay-texture maintenance around WebMap start and stop.
 *
 * <p>The coordinated state is bounded from the caller's start command until the
 * caller's stop command has finished.</p>
 */
@ApiStatus.Internal
public final class WebMapTextureLifecycleCoordinator {
    /**
     * The two cleanups run in this order on stop: native images first, then adapted textures.
     */
    private static final WebMapTextureLifecycleCoordinator INSTANCE = new WebMapTextureLifecycleCoordinator(
            () -> WebMapTextureAdapterCache.getInstance().refreshBeforeWebMapStart(),
            () -> SharedOverlayImageManager.getInstance().cleanupAfterWebMapStop(),
            () -> WebMapTextureAdapterCache.getInstance().cleanupAfterWebMapStop(),
            (operation, failure) -> Journeymap.getLogger().error("Failed to {}", operation, failure));

    private final Runnable adaptedTextureRefresh;
    private final Runnable nativeImageCleanup;
    private final Runnable adaptedTextureCleanup;
    private final FailureReporter failureReporter;
    /**
     * Volatile so other threads see start and stop changes without locking.
     */
    private volatile boolean mayBeServing;

    WebMapTextureLifecycleCoordinator(Runnable adaptedTextureRefresh,
                                      Runnable nativeImageCleanup,
                                      Runnable adaptedTextureCleanup,
                                      FailureReporter failureReporter) {
        this.adaptedTextureRefresh = Objects.requireNonNull(adaptedTextureRefresh, "adaptedTextureRefresh");
        this.nativeImageCleanup = Objects.requireNonNull(nativeImageCleanup, "nativeImageCleanup");
        this.adaptedTextureCleanup = Objects.requireNonNull(adaptedTextureCleanup, "adaptedTextureCleanup");
        this.failureReporter = Objects.requireNonNull(failureReporter, "failureReporter");
    }

    /**
     * Returns the singleton instance.
     */
    public static WebMapTextureLifecycleCoordinator getInstance() {
        return INSTANCE;
    }

    /** Returns whether a WebMap start has been accepted and has not yet completed its stop. */
    public boolean mayBeServing() {
        return this.mayBeServing;
    }

    /**
     * Publishes the coordinated WebMap lifetime before invoking the supplied start command.
     */
    public void start(Runnable startOperation) {
        Objects.requireNonNull(startOperation, "startOperation");

        // Refresh runs only when not already serving, so a repeated start skips it; a refresh
        // failure is reported and start still goes ahead.
        if (!this.mayBeServing) {
            Throwable refreshFailure = runMaintenance(this.adaptedTextureRefresh);
            if (refreshFailure != null) {
                reportFailure("refresh resource-backed overlay textures before starting WebMap", refreshFailure);
            }
        }
        // Set before the start command runs, so it is already true while starting; if the command
        // throws, it stays true.
        this.mayBeServing = true;
        startOperation.run();
    }

    /**
     * Runs the supplied stop command and then reconciles WebMap-published overlay textures.
     */
    public void stop(Runnable stopOperation) {
        Objects.requireNonNull(stopOperation, "stopOperation");

        // Still treated as serving until the stop command has finished.
        this.mayBeServing = true;
        stopOperation.run();
        // Cleared only after the stop command returns; if that command throws, the flag stays
        // false-free and neither cleanup runs.
        this.mayBeServing = false;
        // Both cleanups always run even if the first fails; a second distinct failure is attached
        // as suppressed, since a Throwable cannot suppress itself.
        Throwable failure = runMaintenance(this.nativeImageCleanup);
        Throwable adaptedFailure = runMaintenance(this.adaptedTextureCleanup);
        if (failure == null) {
            failure = adaptedFailure;
        } else if (adaptedFailure != null && adaptedFailure != failure) {
            failure.addSuppressed(adaptedFailure);
        }
        if (failure != null) {
            reportFailure("clean published overlay textures after stopping WebMap", failure);
        }
    }

    /**
     * Catches every Throwable, Errors included, so one maintenance step cannot stop the next or
     * escape start and stop.
     */
    private static Throwable runMaintenance(Runnable operation) {
        try {
            operation.run();
            return null;
        } catch (Throwable failure) {
            return failure;
        }
    }

    /**
     * A reporter failure is swallowed so that start and stop still complete.
     */
    private void reportFailure(String operation, Throwable failure) {
        try {
            this.failureReporter.report(operation, failure);
        } catch (Throwable ignored) {
            // A failure while reporting is ignored.
        }
    }

    @FunctionalInterface
    interface FailureReporter {
        void report(String operation, Throwable failure);
    }
}
