/*
 * Finishes an overlay mutation in order: publish the result's changes through ClientAPI.INSTANCE,
 * run the result's cleanup, then log. Publishing and cleanup each catch any Throwable, so a failed
 * publish never skips cleanup.
 */
package journeymap.api.client.impl;

import journeymap.api.common.OverlayMutationResult;
import journeymap.common.Journeymap;
import journeymap.common.log.LogFormatter;

import org.jetbrains.annotations.ApiStatus;

/**
 * Internal helper that finalizes overlay mutations.
 */
@ApiStatus.Internal
public final class OverlayMutationCoordinator {
    /**
     * Static-only holder, never instantiated.
     */
    private OverlayMutationCoordinator() {}

    public static void complete(OverlayMutationResult result) {
        Throwable publicationFailure = null;
        try {
            ClientAPI.INSTANCE.publishOverlayChanges(result);
        } catch (Throwable t) {
            publicationFailure = t;
        }

        Throwable cleanupFailure;
        try {
            // cleanup reports failure by returning a Throwable, with null meaning success. A
            // thrown Throwable is handled the same way.
            cleanupFailure = result.cleanup();
        } catch (Throwable t) {
            cleanupFailure = t;
        }

        Throwable logicalFailure = result.getFailure();
        if (logicalFailure != null) {
            // The identity check matters because Throwable.addSuppressed throws
            // IllegalArgumentException when a throwable is added to itself.
            if (cleanupFailure != null && cleanupFailure != logicalFailure) {
                logicalFailure.addSuppressed(cleanupFailure);
            }
            Journeymap.getLogger().error("Overlay mutation failed: {}", LogFormatter.toString(logicalFailure), logicalFailure);
        } else if (cleanupFailure != null) {
            Journeymap.getLogger().warn("Overlay mutation cleanup failed: {}", LogFormatter.toString(cleanupFailure), cleanupFailure);
        }

        // A publication failure is logged on its own, whether or not the mutation or its cleanup
        // failed.
        if (publicationFailure != null) {
            Journeymap.getLogger().error("Overlay mutation publication failed: {}", LogFormatter.toString(publicationFailure), publicationFailure);
        }
    }
}
