/*
 * Lets one caller close an OverlayRegistry and receive everything it held, exactly once. The
 * registry creates the token with itself as owner. closeAndDrain delegates to the registry, which,
 * under its write lock, calls consume to check and clear the owner and then swaps in the token's
 * empty maps through the two take methods. The registry calls complete after unlocking to build
 * the result. The empty maps and the result object are allocated with the token, so the swap under
 * the lock allocates nothing.
 */
package journeymap.api.common;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.jetbrains.annotations.ApiStatus;

/**
 * One-shot token that closes its owning overlay registry and hands it empty replacement maps.
 */
@ApiStatus.Internal
public final class OverlayDrainToken
{
    /**
     * Cleared to null by consume; a null owner marks the token as spent.
     */
    private OverlayRegistry owner;
    /**
     * Replacement maps for the registry; each take method nulls its field, so a map is handed out
     * at most once.
     */
    private HashMap<OverlayRegistry.OverlayKey, OverlayEntry> emptyEntries = new HashMap<OverlayRegistry.OverlayKey, OverlayEntry>();
    private Map<Integer, LinkedHashSet<OverlayRegistry.OverlayKey>> emptyDimensions = new HashMap<Integer, LinkedHashSet<OverlayRegistry.OverlayKey>>();
    /**
     * Allocated with the token and filled in by complete; the same instance is returned for a
     * non-empty drain.
     */
    private final OverlayDrainResult result = new OverlayDrainResult();

    OverlayDrainToken(OverlayRegistry owner)
    {
        this.owner = owner;
    }

    /**
     * Closes the owning registry and detaches its entries; a token that was already used yields an empty result.
     */
    public OverlayMutationResult closeAndDrain()
    {
        // Reads the owner once, so the null check and the delegated call see the same value.
        OverlayRegistry localOwner = owner;
        if (localOwner == null)
        {
            return OverlayMutationResult.empty();
        }
        return localOwner.closeAndDrain(this);
    }

    /**
     * Succeeds only for the registry the token was made for, and clears the owner so that any
     * later call returns false.
     */
    boolean consume(OverlayRegistry expectedOwner)
    {
        if (owner != expectedOwner)
        {
            return false;
        }
        owner = null;
        return true;
    }

    HashMap<OverlayRegistry.OverlayKey, OverlayEntry> takeEmptyEntries()
    {
        HashMap<OverlayRegistry.OverlayKey, OverlayEntry> result = emptyEntries;
        emptyEntries = null;
        return result;
    }

    Map<Integer, LinkedHashSet<OverlayRegistry.OverlayKey>> takeEmptyDimensions()
    {
        Map<Integer, LinkedHashSet<OverlayRegistry.OverlayKey>> result = emptyDimensions;
        emptyDimensions = null;
        return result;
    }

    /**
     * An empty map yields the shared empty result. Otherwise interactiveChanged is true if any
     * detached entry was interactive; for example, three entries of which one is interactive give
     * true.
     */
    OverlayMutationResult complete(HashMap<OverlayRegistry.OverlayKey, OverlayEntry> detachedEntries)
    {
        if (detachedEntries.isEmpty())
        {
            return OverlayMutationResult.empty();
        }
        boolean interactiveChanged = false;
        for (OverlayEntry entry : detachedEntries.values())
        {
            interactiveChanged |= entry.interactive();
        }
        result.completeDrain(detachedEntries, interactiveChanged);
        return result;
    }
}
