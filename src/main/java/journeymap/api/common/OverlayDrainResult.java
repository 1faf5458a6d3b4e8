/*
 * A mutation result that starts EMPTY. completeDrain hands it a map of entries and marks it
 * APPLIED, with the interactive-changed flag passed through. cleanup runs the inherited cleanup
 * first, then disposes each entry's draw step, collecting failures instead of stopping.
 */
package journeymap.api.common;

import java.util.HashMap;

import javax.annotation.Nullable;

final class OverlayDrainResult extends OverlayMutationResult
{
    private HashMap<OverlayRegistry.OverlayKey, OverlayEntry> detachedEntries;

    OverlayDrainResult()
    {
        super(Status.EMPTY);
    }

    void completeDrain(HashMap<OverlayRegistry.OverlayKey, OverlayEntry> entries, boolean interactiveChanged)
    {
        detachedEntries = entries;
        complete(Status.APPLIED, true, interactiveChanged, null);
    }

    @Override
    @Nullable
    public Throwable cleanup()
    {
        // The field is cleared before disposing, so a second cleanup call finds null and returns
        // only the inherited result, with no entry disposed twice.
        HashMap<OverlayRegistry.OverlayKey, OverlayEntry> localEntries = detachedEntries;
        detachedEntries = null;
        Throwable cleanupFailure = super.cleanup();
        if (localEntries == null)
        {
            return cleanupFailure;
        }

        // A failing dispose is folded into the combined failure through addFailure, and the loop
        // continues to the next entry.
        for (OverlayEntry entry : localEntries.values())
        {
            try
            {
                entry.drawStep().dispose();
            }
            catch (Throwable failure)
            {
                cleanupFailure = addFailure(cleanupFailure, failure);
            }
        }
        localEntries.clear();
        return cleanupFailure;
    }
}
