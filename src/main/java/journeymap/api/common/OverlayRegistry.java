/*
 * Keeps registered overlays in two maps guarded by one read-write lock: entries by key, and, per
 * dimension, an insertion-ordered set of keys. assertConsistent verifies that the two agree. The
 * conditional writes (commit, commitMarkerPosition and failPreparation) take the entry a caller
 * read earlier as expected and apply only if the key is still bound to that same instance;
 * otherwise commit and commitMarkerPosition report SUPERSEDED. Each mutation returns an
 * OverlayMutationResult carrying the draw steps it retired. collectEntries supplies the visible
 * entries of one dimension. After closeAndDrain runs through a drain token, the registry is closed
 * for good.
 */
package journeymap.api.common;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nullable;

import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.render.draw.DrawMarkerStep;
import journeymap.client.render.draw.OverlayDrawStep;
import journeymap.common.Journeymap;

import net.minecraft.util.ResourceLocation;

/**
 * Thread-safe registry of overlay entries, indexed by key and by dimension.
 */
final class OverlayRegistry
{
    /**
     * Caps how many orphan keys collectEntries names in its warning; the logged count still covers
     * all of them.
     */
    private static final int MAX_ORPHAN_SAMPLE = 8;
    /**
     * Static, so polygon generations rise across every registry in the process, not only within
     * one.
     */
    private static final AtomicLong POLYGON_ENTRY_GENERATION = new AtomicLong();
    private final OverlayDrawStepFactory drawStepFactory;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Both maps are replaced rather than cleared on drain, which is why they are not final.
     */
    private HashMap<OverlayKey, OverlayEntry> entriesByKey = new HashMap<OverlayKey, OverlayEntry>();
    private Map<Integer, LinkedHashSet<OverlayKey>> keysByDimension = new HashMap<Integer, LinkedHashSet<OverlayKey>>();
    /**
     * Set only by closeAndDrain and never reset.
     */
    private boolean closed;

    OverlayRegistry(final OverlayDrawStepFactory drawStepFactory)
    {
        this.drawStepFactory = drawStepFactory;
    }

    /**
     * Returns the current entry or null. The returned instance is the one to pass back as
     * expected, since the write methods compare by reference.
     */
    OverlayEntry find(final OverlayKey key)
    {
        this.lock.readLock().lock();
        try
        {
            return entriesByKey.get(key);
        }
        finally
        {
            this.lock.readLock().unlock();
        }
    }

    OverlayDrawStep createDrawStep(final Overlay overlay)
    {
        return this.drawStepFactory.create(overlay);
    }

    /**
     * Installs the prepared update if the key is still bound to the expected entry.
     *
     * @return the update, completed as applied, superseded or failed
     */
    PreparedOverlayUpdate commit(final OverlayKey key,
                       @Nullable final OverlayEntry expected,
                       final PreparedOverlayUpdate update)
    {
        // Everything that does not depend on registry state is computed before taking the write
        // lock, including the new entry itself.
        final Overlay overlay = update.getOverlay();
        final int destination = overlay.getDimension();
        final boolean interactive = isInteractive(overlay);
        // When the expected entry wraps this same overlay object, its draw step is kept and
        // refreshed instead of installing the update's candidate step.
        final boolean reuseStep = expected != null && expected.overlay() == overlay;
        final OverlayDrawStep drawStep = reuseStep ? expected.drawStep() : update.getCandidate();
        if (drawStep == null) throw new IllegalStateException("Overlay update has no draw step");
        // Polygons take a new generation on every call, even when the step is reused or the commit
        // is later superseded; other types store 0.
        final long polygonContentGeneration = overlay.getDisplayType() == DisplayType.Polygon ? POLYGON_ENTRY_GENERATION.incrementAndGet() : 0L;
        final OverlayEntry attemptEntry = new OverlayEntry(overlay, drawStep, destination, interactive,
                polygonContentGeneration, update.getMarkerState(), update.getMarkerPoint());

        this.lock.writeLock().lock();
        try
        {
            // Another writer changed the key, or the registry was closed, since expected was read;
            // the maps are left untouched.
            if (this.closed || this.entriesByKey.get(key) != expected)
            {
                update.complete(OverlayMutationResult.Status.SUPERSEDED, false, false, null);
                return update;
            }
            // Null for a first insert of the key.
            final Integer source = expected == null ? null : expected.dimension();
            LinkedHashSet<OverlayKey> destinationKeys = null;
            try
            {
                destinationKeys = this.keysByDimension.get(destination);
                if (destinationKeys == null)
                {
                    destinationKeys = new LinkedHashSet<OverlayKey>();
                    this.keysByDimension.put(destination, destinationKeys);
                }
                // The key is added only when it is new to this dimension, so a same-dimension
                // update keeps its place in the insertion order.
                if (source == null || source.intValue() != destination) destinationKeys.add(key);
                if (reuseStep)
                {
                    drawStep.invalidate();
                    update.adoptSourceInto(drawStep);
                }
                // The entry is installed before the key leaves its old dimension. A move from
                // dimension 0 to -1 adds the key to -1, replaces the entry, then removes the key
                // from 0.
                this.entriesByKey.put(key, attemptEntry);
                if (source != null && source.intValue() != destination) removeDimensionKey(source.intValue(), key);
                // interactiveChanged is true if either the old or the new entry is interactive.
                // The old step is reported retired only when a different step replaced it, so a
                // reused step is never handed back for disposal.
                update.complete(OverlayMutationResult.Status.APPLIED, true,
                        (expected != null && expected.interactive()) || interactive,
                        reuseStep || expected == null ? null : expected.drawStep());
                update.publishSourceFrom(drawStep);
                // Called only when the candidate became the installed step; on reuse the candidate
                // was not installed.
                if (!reuseStep) update.releaseCandidateOwnership();
                return update;
            }
            catch (final Throwable failure)
            {
                // Rolls back to no entry for the key at all rather than restoring expected. The
                // entry is removed if it is the attempt or the old one, and the key leaves both
                // dimension sets. An emptied destination set is dropped only if it is still the
                // set in the map.
                final OverlayEntry current = this.entriesByKey.get(key);
                if (current == attemptEntry || current == expected) this.entriesByKey.remove(key);
                if (destinationKeys != null)
                {
                    destinationKeys.remove(key);
                    if (destinationKeys.isEmpty() && this.keysByDimension.get(destination) == destinationKeys) this.keysByDimension.remove(destination);
                }
                if (source != null && source.intValue() != destination) removeDimensionKey(source.intValue(), key);
                // renderChanged is true and the old step is retired only when an old entry existed
                // and has now been removed.
                update.complete(OverlayMutationResult.Status.FAILED, expected != null,
                        expected != null && expected.interactive(), expected == null ? null : expected.drawStep());
                update.setFailure(failure);
                return update;
            }
        }
        finally
        {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * Commits a marker position change in place, keeping the existing draw step.
     *
     * @return {@code null} when the entry has no marker draw step or its position could not be invalidated
     */
    @Nullable OverlayMutationResult commitMarkerPosition(
            final OverlayKey key, final OverlayEntry expected, @Nullable final BlockPos point, final ResourceLocation expectedLocation)
    {
        // Copies every field of expected except the point, so the draw step, dimension and
        // generation stay the same.
        final OverlayEntry attemptEntry = new OverlayEntry(expected.overlay(), expected.drawStep(), expected.dimension(), expected.interactive(),
                expected.polygonContentGeneration(), expected.markerState(), point);
        this.lock.writeLock().lock();
        try
        {
            if (this.closed || this.entriesByKey.get(key) != expected)
            {
                // Built fresh rather than shared, because complete mutates it.
                final OverlayMutationResult superseded = new OverlayMutationResult(OverlayMutationResult.Status.EMPTY);
                superseded.complete(OverlayMutationResult.Status.SUPERSEDED, false, false, null);
                return superseded;
            }
            // A null return, unlike SUPERSEDED, tells the caller this in-place path does not
            // apply; the registry is left unchanged.
            if (!(expected.drawStep() instanceof DrawMarkerStep)) return null;
            final DrawMarkerStep markerStep = (DrawMarkerStep) expected.drawStep();
            try
            {
                // Runs under the write lock and before the map update, so a false return leaves
                // the old entry in place.
                if (!markerStep.tryInvalidatePosition(expectedLocation)) return null;
                this.entriesByKey.put(key, attemptEntry);
                return OverlayMutationResult.applied(expected.interactive());
            }
            catch (final Throwable failure)
            {
                // As in commit, a failure removes the key entirely and reports the old step
                // retired with renderChanged true.
                final OverlayMutationResult result = new OverlayMutationResult(OverlayMutationResult.Status.EMPTY);
                final OverlayEntry current = this.entriesByKey.get(key);
                if (current == attemptEntry || current == expected) this.entriesByKey.remove(key);
                removeDimensionKey(expected.dimension(), key);
                result.complete(OverlayMutationResult.Status.FAILED, true, expected.interactive(), expected.drawStep());
                result.setFailure(failure);
                return result;
            }
        }
        finally
        {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * Removes the proven source entry after heavy preparation failed.
     */
    PreparedOverlayUpdate failPreparation(final OverlayKey key,
                                 @Nullable final OverlayEntry expected,
                                 final PreparedOverlayUpdate update,
                                 final Throwable failure)
    {
        this.lock.writeLock().lock();
        try
        {
            OverlayEntry retired = null;
            // Only the exact expected entry is removed. If the registry is closed, expected is
            // null or the key was rebound, nothing changes and the result is FAILED with
            // renderChanged false and no retired step.
            if (!this.closed && expected != null && this.entriesByKey.get(key) == expected)
            {
                this.entriesByKey.remove(key);
                removeDimensionKey(expected.dimension(), key);
                retired = expected;
            }
            update.complete(OverlayMutationResult.Status.FAILED, retired != null,
                    retired != null && retired.interactive(), retired == null ? null : retired.drawStep());
            update.setFailure(failure);
            return update;
        }
        finally
        {
            this.lock.writeLock().unlock();
        }
    }

    OverlayMutationResult remove(final OverlayKey key)
    {
        this.lock.writeLock().lock();
        try
        {
            OverlayEntry entry = this.entriesByKey.get(key);
            // A missing key returns the shared empty result, which cleanup ignores.
            if (entry == null) return OverlayMutationResult.empty();
            final OverlayMutationResult result = new OverlayMutationResult(OverlayMutationResult.Status.EMPTY);
            this.entriesByKey.remove(key);
            removeDimensionKey(entry.dimension(), key);
            result.complete(OverlayMutationResult.Status.APPLIED, true, entry.interactive(), entry.drawStep());
            return result;
        }
        finally
        {
            this.lock.writeLock().unlock();
        }
    }

    OverlayMutationResult removeAll(final EnumSet<DisplayType> acceptedTypes)
    {
        this.lock.writeLock().lock();
        try
        {
            // The first pass counts matches, so nothing is allocated when none match and the list
            // is sized exactly.
            int count = 0;
            for (OverlayKey key : this.entriesByKey.keySet())
            {
                if (acceptedTypes.contains(key.type())) count++;
            }
            if (count == 0) return OverlayMutationResult.empty();
            final ArrayList<OverlayDrawStep> retiredSteps = new ArrayList<OverlayDrawStep>(count);
            final OverlayMutationResult result = new OverlayMutationResult(OverlayMutationResult.Status.APPLIED);
            boolean interactiveChanged = false;
            final Iterator<Map.Entry<OverlayKey, OverlayEntry>> iterator = this.entriesByKey.entrySet().iterator();
            while (iterator.hasNext())
            {
                final Map.Entry<OverlayKey, OverlayEntry> mapEntry = iterator.next();
                if (!acceptedTypes.contains(mapEntry.getKey().type())) continue;
                final OverlayEntry entry = mapEntry.getValue();
                // Removing through the iterator keeps the HashMap iteration valid while deleting.
                iterator.remove();
                removeDimensionKey(entry.dimension(), mapEntry.getKey());
                retiredSteps.add(entry.drawStep());
                interactiveChanged |= entry.interactive();
            }
            // renderChanged is true because count was above zero, so the status stays APPLIED.
            result.completeBulk(true, interactiveChanged, retiredSteps);
            return result;
        }
        finally
        {
            this.lock.writeLock().unlock();
        }
    }

    boolean exists(final OverlayKey key)
    {
        this.lock.readLock().lock();
        try
        {
            return this.entriesByKey.containsKey(key);
        }
        finally
        {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Appends the entries for the UI state's dimension that pass the zoom-range and active checks,
     * in that dimension's insertion order. Returns how many of them are interactive, or 0 when
     * countInteractive is false.
     */
    int collectEntries(final List<OverlayEntry> destination, final UIState uiState, final boolean countInteractive)
    {
        int interactiveCount = 0;
        int orphanCount = 0;
        ArrayList<String> orphanSample = null;
        this.lock.readLock().lock();
        try
        {
            final LinkedHashSet<OverlayKey> keys = this.keysByDimension.get(uiState.dimension);
            if (keys == null) return 0;
            for (final OverlayKey key : keys)
            {
                final OverlayEntry entry = this.entriesByKey.get(key);
                // A key whose entry is gone or lies in another dimension is skipped as an orphan.
                // For example, twelve orphans log a count of 12 with the first eight named.
                if (entry == null || uiState.dimension != entry.dimension())
                {
                    orphanCount++;
                    if (orphanSample == null) orphanSample = new ArrayList<String>(MAX_ORPHAN_SAMPLE);
                    if (orphanSample.size() < MAX_ORPHAN_SAMPLE) orphanSample.add(key.type() + ":" + key.id());
                    continue;
                }
                final Overlay overlay = entry.overlay();
                if (!overlay.isInZoomRange(uiState) || !overlay.isActiveIn(uiState)) continue;
                destination.add(entry);
                if (countInteractive && entry.interactive()) interactiveCount++;
            }
        }
        finally
        {
            this.lock.readLock().unlock();
        }
        // Logged after the read lock is released, so the logging call runs outside the lock.
        if (orphanCount > 0)
        {
            Journeymap.getLogger().warn("Ignored {} orphan overlay keys: {}", orphanCount, orphanSample);
        }
        return interactiveCount;
    }

    /**
     * Each call makes a new token. The first token to drain closes the registry, and later ones
     * get the empty result.
     */
    OverlayDrainToken prepareDrain()
    {
        return new OverlayDrainToken(this);
    }

    /**
     * Throws IllegalStateException on the first broken rule: a closed registry holding anything,
     * an entry missing from its dimension set, an empty set, or a key whose entry is missing or in
     * another dimension.
     */
    void assertConsistent()
    {
        this.lock.readLock().lock();
        try
        {
            if (this.closed && (!this.entriesByKey.isEmpty() || !this.keysByDimension.isEmpty()))
            {
                throw new IllegalStateException("Closed overlay registry retains entries");
            }
            for (final Map.Entry<OverlayKey, OverlayEntry> mapEntry : this.entriesByKey.entrySet())
            {
                final LinkedHashSet<OverlayKey> keys = this.keysByDimension.get(mapEntry.getValue().dimension());
                if (keys == null || !keys.contains(mapEntry.getKey()))
                {
                    throw new IllegalStateException("Overlay entry is missing from its dimension index");
                }
            }
            for (final Map.Entry<Integer, LinkedHashSet<OverlayKey>> dimensionEntry : this.keysByDimension.entrySet())
            {
                if (dimensionEntry.getValue().isEmpty())
                {
                    throw new IllegalStateException("Overlay dimension index contains an empty set");
                }
                for (final OverlayKey key : dimensionEntry.getValue())
                {
                    final OverlayEntry entry = this.entriesByKey.get(key);
                    if (entry == null || dimensionEntry.getKey().intValue() != entry.dimension())
                    {
                        throw new IllegalStateException("Overlay dimension index contains an orphan key");
                    }
                }
            }
        }
        finally
        {
            this.lock.readLock().unlock();
        }
    }

    OverlayMutationResult closeAndDrain(final OverlayDrainToken token)
    {
        final HashMap<OverlayKey, OverlayEntry> detachedEntries;
        this.lock.writeLock().lock();
        try
        {
            // When already closed, returns empty without consuming the token. A token from another
            // registry, or one already spent, is refused.
            if (this.closed || !token.consume(this)) return OverlayMutationResult.empty();
            this.closed = true;
            // The maps are swapped rather than cleared, so the old entries map becomes the drained
            // set without a copy under the lock.
            detachedEntries = this.entriesByKey;
            this.entriesByKey = token.takeEmptyEntries();
            this.keysByDimension = token.takeEmptyDimensions();
        }
        finally
        {
            this.lock.writeLock().unlock();
        }
        // Runs after unlocking; detachedEntries is no longer reachable from the registry.
        return token.complete(detachedEntries);
    }

    /**
     * A missing set is ignored, and a set emptied by the removal is dropped, keeping the
     * no-empty-set rule that assertConsistent checks.
     */
    private void removeDimensionKey(final int dimension, final OverlayKey key)
    {
        final LinkedHashSet<OverlayKey> keys = this.keysByDimension.get(dimension);
        if (keys == null) return;
        keys.remove(key);
        if (keys.isEmpty()) this.keysByDimension.remove(dimension);
    }

    static boolean isInteractive(final Overlay overlay)
    {
        return overlay.getOverlayListener() != null || !Strings.isNullOrEmpty(overlay.getTitle());
    }

    /**
     * A key is the display type plus the id, compared by value, so the same id under two types
     * makes two keys.
     */
    static final class OverlayKey
    {
        private final DisplayType type;
        private final String id;

        OverlayKey(final DisplayType type, final String id)
        {
            this.type = type;
            this.id = id;
        }

        DisplayType type()
        {
            return this.type;
        }

        String id()
        {
            return this.id;
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof OverlayKey))
            {
                return false;
            }
            OverlayKey that = (OverlayKey) o;
            return this.type == that.type && Objects.equals(this.id, that.id);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(this.type, this.id);
        }

        @Override
        public String toString()
        {
            return "OverlayKey[type=" + this.type + ", id=" + this.id + ']';
        }
    }

}
