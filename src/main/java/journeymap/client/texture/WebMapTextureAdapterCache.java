/*
 * Keeps one cache entry per source texture identifier. Each entry copies the source's pixels into
 * a separate DynamicTexture, registers it under a newly generated "fake" identifier and hands out
 * counted leases on it. Acquisition pins an entry, runs materialization through the dispatcher,
 * then turns the pin into a lease or a null result. A non-Error failure becomes a retryable state,
 * gated by a one-second delay and the reload revision; an Error becomes a fatal state that drops
 * the entry from the index. Releasing the last lease queues the entry for batched cleanup on the
 * dispatcher, with a backoff when enqueueing is rejected. A reload revision lets
 * refreshBeforeWebMapStart rebuild stale ready textures in place, and one lock guards entry and
 * batch state while image resolution, texture creation, registration and enqueueing run outside
 * it.
 */
package journeymap.client.texture;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import javax.annotation.Nullable;

import journeymap.api.services.Services;
import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.ITextureObject;
import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.ApiStatus;

/** Shares one WebMap-owned texture adapter per stable source texture identifier. */
@ApiStatus.Internal
public final class WebMapTextureAdapterCache {
    /**
     * Minimum wait, measured with configuration.clock, between a retryable materialization failure
     * and the next attempt at the same reload revision; a newer revision skips the wait.
     */
    static final long RETRY_DELAY_NANOS = TimeUnit.SECONDS.toNanos(1);
    /**
     * Backoff after dispatcher.enqueue rejects a cleanup batch; forceCleanupRetryRequested
     * bypasses it once.
     */
    static final long CLEANUP_RETRY_DELAY_NANOS = TimeUnit.SECONDS.toNanos(1);

    /**
     * Process-wide instance built at class load, so Configuration.production() fixes
     * webMapMayBeServing from Services.WEB_MAP_SERVICE at that moment.
     */
    private static final WebMapTextureAdapterCache INSTANCE = new WebMapTextureAdapterCache(Configuration.production());

    /**
     * Guards every Entry field except the volatile publishedForWebMap, plus the index, the cleanup
     * set and the scheduling flags.
     */
    private final Object lock = new Object();
    private final Configuration configuration;
    /**
     * Holds only entries whose indexed flag is true; removeFromIndexLocked drops a mapping only if
     * it still points at that same Entry, so an old entry never evicts a newer one for the same
     * source.
     */
    private final Map<ResourceLocation, Entry> entriesBySource = new HashMap<>();
    /**
     * Identity set of entries in CleanupState.PENDING awaiting a batch; Entry does not override
     * equals, and identity membership is what requestCleanupLocked relies on to detect a second
     * claim.
     */
    private final Set<Entry> pendingCleanup = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Batch being handed to dispatcher.enqueue; while it is non-null no other caller claims a new
     * batch, so at most one enqueue is in flight.
     */
    private @Nullable CleanupBatch enqueueingCleanup;
    /**
     * Clock reading of the last rejected enqueue, meaningful only while
     * cleanupScheduleFailureActive is true; both are reset when a batch becomes runnable.
     */
    private long cleanupScheduleFailedAtNanos;
    /**
     * True from a rejected enqueue until a batch reaches RUNNABLE; it turns on the backoff and
     * limits reporting to the first rejection in a streak.
     */
    private boolean cleanupScheduleFailureActive;
    /**
     * Set by cleanupAfterWebMapStop so the next schedule attempt ignores the backoff; cleared when
     * a batch is claimed under it or when no cleanup work remains.
     */
    private boolean forceCleanupRetryRequested;
    /**
     * Bumped by markResourceReload and read without the lock; ready refresh and failure retry both
     * compare stored revisions against it.
     */
    private volatile long resourceRevision;
    /**
     * Revision whose ready scan ended with no stale entry; it starts at 0 like resourceRevision,
     * so refreshBeforeWebMapStart returns at once until the first reload.
     */
    private long completedReadyScanRevision;

    /**
     * Package-private so a Configuration with substitute collaborators can be supplied;
     * getInstance uses the production one.
     */
    WebMapTextureAdapterCache(final Configuration configuration) {
        this.configuration = configuration;
    }

    /// Returns the shared process-wide cache.
    public static WebMapTextureAdapterCache getInstance() {
        return INSTANCE;
    }

    /// Marks all retained source textures as eligible for materialized-revision reconciliation.
    public void markResourceReload() {
        // Every entry materialized or failed at an older revision is treated as stale by the next
        // refresh or retry decision that reads the new value.
        this.resourceRevision++;
    }

    /**
     * Resolves one source identifier into an owned adapter lease.
     *
     * A null result means WebMap was unavailable, the resolver returned null,
     * or a prior failure remains valid for the current reload revision and
     * timeout window.
     */
    @Nullable
    public WebMapTextureAdapterLease acquire(final ResourceLocation source) {
        Objects.requireNonNull(source, "source");
        // Sources whose func_110624_b value is "fake" are refused with an exception rather than a
        // null result; nextIdentifier builds adapter ids with the namespace "fake".
        if ("fake".equals(source.func_110624_b())) {
            throw new IllegalArgumentException("Fake textures do not require a webmap adapter");
        }
        // With no WebMap service configured every acquisition yields null and no entry is ever
        // created.
        if (this.configuration.webMapMayBeServing == null) {
            return null;
        }

        // pinnedEntry is set once this call owns or joins a materialization attempt; retryNow
        // holds a clock reading taken outside the lock on an earlier pass.
        Entry pinnedEntry = null;
        boolean retryTimeAvailable = false;
        long retryNow = 0L;

        // Each pass re-reads the entry under the lock; a pass that needs the clock leaves the
        // lock, reads it and starts over, since the entry may have changed in between.
        while (true) {
            boolean readRetryTime = false;
            boolean returnAbsent = false;
            WebMapTextureAdapterLease readyLease = null;
            boolean retryCleanup;

            synchronized (this.lock) {
                // Checked on every pass so cleanup queued by other callers is scheduled here too,
                // after the lock is released.
                retryCleanup = this.hasPendingCleanupWorkLocked();

                Entry entry = this.entriesBySource.get(source);
                // First request for this source: the new entry starts PENDING with this call's
                // pin, and concurrent callers join it.
                if (entry == null) {
                    entry = new Entry(source);
                    entry.indexed = true;
                    entry.pins = 1;
                    this.entriesBySource.put(source, entry);
                    pinnedEntry = entry;
                } else if (entry.state == State.READY) {
                    this.validateReadyEntryLocked(entry);
                    entry.leases++;
                    readyLease = new WebMapTextureAdapterLease(this, entry, entry.location);
                } else if (entry.state == State.RETRYABLE_FAILURE) {
                    // Callers that shared the failed attempt still hold pins; this call reports
                    // absence rather than start a second attempt beside them.
                    if (entry.pins != 0) {
                        returnAbsent = true;
                    } else if (this.resourceRevision != entry.failedRevision) {
                        entry.state = State.PENDING;
                        entry.pins = 1;
                        pinnedEntry = entry;
                    } else if (!retryTimeAvailable) {
                        readRetryTime = true;
                    } else if (retryNow - entry.failedAtNanos < RETRY_DELAY_NANOS) {
                        returnAbsent = true;
                    } else {
                        entry.state = State.PENDING;
                        entry.pins = 1;
                        pinnedEntry = entry;
                    }
                } else if (entry.state == State.PENDING) {
                    entry.pins++;
                    pinnedEntry = entry;
                } else {
                    throw new IllegalStateException("Indexed webmap adapter has a fatal terminal");
                }
            }

            // Scheduling happens before any return, so queued work is also handled on the ready
            // and absent paths.
            if (retryCleanup) {
                this.schedulePendingCleanup();
            }
            if (readyLease != null) {
                return readyLease;
            }
            if (returnAbsent) {
                return null;
            }
            // Leaving the loop here means this pass set pinnedEntry.
            if (!readRetryTime) {
                break;
            }

            // The clock is read outside the lock; the next pass compares it against failedAtNanos.
            retryNow = this.configuration.clock.getAsLong();
            retryTimeAvailable = true;
        }

        if (pinnedEntry == null) {
            throw new IllegalStateException("Webmap adapter acquisition did not choose a terminal or pin");
        }
        final Entry acquiredEntry = pinnedEntry;

        try {
            // A retryable failure returns normally and leaves the entry in RETRYABLE_FAILURE, so
            // only broken invariants, an Error or a dispatcher failure reach the catch.
            this.configuration.dispatcher.executeOrWait(() -> {
                this.materializeOnClientThread(acquiredEntry);
                return null;
            });
        } catch (final Throwable failure) {
            // The pin is dropped before rethrowing; otherwise the entry would keep a pin count
            // that no caller will ever release.
            this.finishExceptionalAcquire(acquiredEntry);
            throw propagate(failure);
        }

        // Turns the pin into a lease when the entry became READY, or into null after a retryable
        // failure.
        return this.finishSuccessfulDispatch(acquiredEntry);
    }

    void publishForWebMap(final Entry entry) {
        // Fast path reads the volatile flag without the lock; the flag is only ever set to true,
        // so a repeat call needs no validation.
        if (this.configuration.webMapMayBeServing == null || entry.publishedForWebMap) {
            return;
        }

        // A live lease is required, so the flag is never set on an entry that release may already
        // have queued for cleanup.
        synchronized (this.lock) {
            this.validateReadyEntryLocked(entry);
            if (entry.leases <= 0) {
                throw new IllegalStateException("Webmap texture adapter is no longer publishable");
            }

            // From here shouldCleanupReadyEntryLocked keeps the entry indexed after its last lease
            // while WebMap may be serving, leaving its registered id in place.
            entry.publishedForWebMap = true;
        }
    }

    /**
     * Called for a lease; the last lease of an unpinned entry queues cleanup unless the entry is
     * published and WebMap may still be serving.
     */
    void release(final Entry entry) {
        final boolean schedule;
        synchronized (this.lock) {
            // Releasing more leases than were counted trips this rather than driving the count
            // negative.
            if (entry.leases <= 0) {
                throw new IllegalStateException("Webmap texture adapter lease count underflow");
            }

            entry.leases--;
            // Pinned entries are skipped because the acquire or refresh holding the pin runs
            // requestCleanupAfterUnpinLocked when it unpins.
            if (entry.leases == 0
                    && entry.pins == 0
                    && this.shouldCleanupReadyEntryLocked(entry)) {
                // Unindexing first means the next acquire for this source builds a fresh entry
                // instead of leasing one that is being cleaned.
                this.removeFromIndexLocked(entry);
                this.requestCleanupLocked(entry);
            }
            // Also true when earlier cleanup was left pending after a rejected enqueue, so each
            // release offers another attempt.
            schedule = this.hasPendingCleanupWorkLocked();
        }

        if (schedule) {
            this.schedulePendingCleanup();
        }
    }

    /**
     * Sweeps the entries that were kept only because they were published, once the serving check
     * reports false.
     */
    void cleanupAfterWebMapStop() {
        final var webMapMayBeServing = this.configuration.webMapMayBeServing;
        if (webMapMayBeServing == null) {
            return;
        }
        // Freeing published ids while the check still returns true could pull them from under the
        // renderer, so the call is refused.
        if (webMapMayBeServing.getAsBoolean()) {
            throw new IllegalStateException("Cannot clean published texture adapters while WebMap may be serving");
        }

        final boolean schedule;
        synchronized (this.lock) {
            final var entries = new ArrayList<>(this.entriesBySource.values());
            for (final var entry : entries) {
                // Only unleased, unpinned ready entries go now; leased or pinned ones are queued
                // when their last holder lets go, as long as the serving check stays false.
                if (entry.state == State.READY && entry.leases == 0 && entry.pins == 0) {
                    this.removeFromIndexLocked(entry);
                    this.requestCleanupLocked(entry);
                } else if (entry.state == State.RETRYABLE_FAILURE && entry.pins == 0) {
                    // A failed source is published by no WebMap renderer.
                    this.removeFromIndexLocked(entry);
                }
            }
            // Any outstanding work, including a batch in the middle of an enqueue, asks the
            // scheduler to skip the backoff once so stop-time cleanup is not held up by an earlier
            // rejection.
            if (!this.pendingCleanup.isEmpty() || this.enqueueingCleanup != null) {
                this.forceCleanupRetryRequested = true;
            }
            schedule = this.hasPendingCleanupWorkLocked();
        }

        if (schedule) {
            this.schedulePendingCleanup();
        }
    }

    /**
     * Rebuilds ready textures whose materializedRevision lags the current revision while WebMap is
     * stopped, keeping each entry's registered id.
     */
    void refreshBeforeWebMapStart() {
        final var webMapMayBeServing = this.configuration.webMapMayBeServing;
        if (webMapMayBeServing == null) {
            return;
        }
        if (webMapMayBeServing.getAsBoolean()) {
            throw new RefreshInvariantException("Cannot refresh texture adapters while WebMap may be serving");
        }

        // The revision is read once; a reload during the scan makes the final check fail, so the
        // next call scans again.
        final long targetRevision = this.resourceRevision;
        final List<Entry> candidates;
        synchronized (this.lock) {
            // Example: after a finished scan at revision 2, further calls return here until
            // markResourceReload moves the revision to 3.
            if (this.completedReadyScanRevision == targetRevision) {
                return;
            }

            // Candidates are collected under the lock but refreshed outside it, each one pinned
            // and revalidated first because acquire, release or cleanup may have changed it
            // meanwhile.
            candidates = new ArrayList<>();
            for (final var entry : this.entriesBySource.values()) {
                if (entry.state == State.READY && entry.materializedRevision != targetRevision) {
                    candidates.add(entry);
                }
            }
        }

        for (final var entry : candidates) {
            // False means the entry was removed, queued for cleanup, already refreshed or is no
            // longer READY; it is skipped without error.
            if (!this.pinReadyEntryForRefresh(entry, targetRevision)) {
                continue;
            }

            // The pin is always dropped, and a failure while dropping it is attached to the
            // refresh failure as suppressed instead of replacing it.
            Throwable failure = null;
            try {
                this.refreshReadyEntryOnClientThread(entry, targetRevision);
            } catch (final Throwable refreshFailure) {
                failure = refreshFailure;
            } finally {
                try {
                    this.finishRefreshPin(entry);
                } catch (final Throwable pinFailure) {
                    if (failure == null) {
                        failure = pinFailure;
                    } else if (failure != pinFailure) {
                        failure.addSuppressed(pinFailure);
                    }
                }
            }

            if (failure != null) {
                // Errors and broken invariants abort the whole scan; other failures are reported
                // and the loop moves on to the next candidate.
                if (failure instanceof Error || failure instanceof RefreshInvariantException) {
                    throw propagate(failure);
                }
                this.reportFailure(entry.source, "refresh webmap texture adapter", failure);
            }
        }

        synchronized (this.lock) {
            // Completion is recorded only if no reload happened and every ready entry now carries
            // targetRevision; an entry left stale by a failed refresh forces a rescan next time.
            if (this.resourceRevision == targetRevision
                    && !this.hasDirtyReadyEntryLocked(targetRevision)) {
                this.completedReadyScanRevision = targetRevision;
            }
        }
    }

    /**
     * Adds a refresh pin only while the entry is still the indexed READY one for its source, still
     * stale and untouched by cleanup; the pin stops release and the unpin paths from queuing
     * cleanup during the rebuild.
     */
    private boolean pinReadyEntryForRefresh(final Entry entry, final long targetRevision) {
        synchronized (this.lock) {
            if (!entry.indexed
                    || this.entriesBySource.get(entry.source) != entry
                    || entry.state != State.READY
                    || entry.materializedRevision == targetRevision
                    || entry.cleanupState != CleanupState.NONE) {
                return false;
            }

            entry.pins++;
            return true;
        }
    }

    /**
     * If the entry lost its last lease during the refresh, cleanup is queued here once the pin is
     * gone.
     */
    private void finishRefreshPin(final Entry entry) {
        final boolean schedule;
        synchronized (this.lock) {
            if (entry.pins <= 0) {
                throw new RefreshInvariantException("Webmap adapter refresh pin count underflow");
            }

            entry.pins--;
            schedule = this.requestCleanupAfterUnpinLocked(entry);
        }

        if (schedule) {
            this.schedulePendingCleanup();
        }
    }

    /**
     * Linear scan of the index for any READY entry not at targetRevision.
     */
    private boolean hasDirtyReadyEntryLocked(final long targetRevision) {
        for (final var entry : this.entriesBySource.values()) {
            if (entry.state == State.READY && entry.materializedRevision != targetRevision) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new texture from the current source image and installs it under the entry's
     * existing location, so leases already handed out keep the same id.
     */
    private void refreshReadyEntryOnClientThread(final Entry entry, final long targetRevision) throws Throwable {
        final ResourceLocation location;
        final DynamicTexture previousTexture;
        // Location and current texture are captured under the required pin and compared again
        // after the unlocked work.
        synchronized (this.lock) {
            if (!entry.indexed
                    || this.entriesBySource.get(entry.source) != entry
                    || entry.state != State.READY
                    || entry.location == null
                    || entry.texture == null
                    || entry.pins <= 0
                    || entry.cleanupState != CleanupState.NONE) {
                throw new RefreshInvariantException("Pinned webmap adapter is not refreshable");
            }
            location = entry.location;
            previousTexture = entry.texture;
        }

        // The candidate records how far creation got, so the catch undoes only the steps that
        // happened.
        final var candidate = new MaterializationCandidate(location);
        final DynamicTexture replacement;
        final ReplacementResult replacementResult;
        try {
            // entry.source is final, so reading it outside the lock is consistent.
            final var image = this.resolveImage(entry.source);
            if (image == null) {
                throw new IllegalArgumentException("Unable to resolve polygon texture: " + entry.source);
            }
            candidate.image = image;

            candidate.texture = this.configuration.textureFactory.create(location, image);
            if (candidate.texture == null) {
                throw new IllegalStateException("Webmap texture adapter factory returned null");
            }
            // Once the texture exists, cleanup targets the texture rather than the image.
            candidate.image = null;

            replacement = candidate.texture;
            // From here replaceRegisteredTexture decides what happens to the replacement; clearing
            // the field stops the catch from closing it a second time.
            candidate.texture = null;

            replacementResult = this.replaceRegisteredTexture(location, previousTexture, replacement);
        } catch (final Throwable failure) {
            final var cleanupFailure = this.cleanupCandidate(candidate);
            if (cleanupFailure != null && cleanupFailure != failure) {
                failure.addSuppressed(cleanupFailure);
            }
            throw failure;
        }

        // NOT_TRANSFERRED always carries the registration failure, which is rethrown while the
        // entry keeps its previous texture.
        if (replacementResult.status() != ReplacementStatus.TRANSFERRED) {
            final var failure = replacementResult.failure();
            if (failure == null) {
                throw new RefreshInvariantException("Texture replacement did not transfer without a failure");
            }
            throw failure;
        }

        // Revalidated because the lock was released during the rebuild; a changed entry must not
        // receive the new texture.
        synchronized (this.lock) {
            if (!entry.indexed
                    || this.entriesBySource.get(entry.source) != entry
                    || entry.state != State.READY
                    || entry.location != location
                    || entry.texture != previousTexture
                    || entry.pins <= 0
                    || entry.cleanupState != CleanupState.NONE) {
                throw new RefreshInvariantException("Webmap adapter changed after texture replacement");
            }

            entry.texture = replacement;
            entry.materializedRevision = targetRevision;
        }

        // TRANSFERRED with a failure means the registrar threw after installing the replacement,
        // so the entry is updated first and the failure still reaches the caller.
        if (replacementResult.failure() != null) {
            throw replacementResult.failure();
        }
    }

    /**
     * Installs the replacement only if location still maps to expected, then re-reads the mapping
     * to learn what the registrar actually did, whether or not it threw.
     */
    private ReplacementResult replaceRegisteredTexture(final ResourceLocation location,
                                                       final DynamicTexture expected,
                                                       final DynamicTexture replacement) throws Throwable {
        final ITextureObject mappedBefore;
        try {
            mappedBefore = this.configuration.sourceLookup.find(location);
        } catch (final Throwable failure) {
            closeReplacement(replacement, failure);
            throw failure;
        }
        // Another object at this id means the entry no longer owns it; nothing is registered and
        // the replacement is closed.
        if (mappedBefore != expected) {
            final var failure = new RefreshInvariantException("Webmap adapter id is not owned by its ready entry");
            closeReplacement(replacement, failure);
            throw failure;
        }

        // A registrar failure is held rather than thrown, since the mapping may have changed
        // before it threw.
        Throwable registrationFailure = null;
        try {
            this.configuration.registrar.register(location, replacement);
        } catch (final Throwable failure) {
            registrationFailure = failure;
        }

        final ITextureObject mappedAfter;
        try {
            // If the mapping cannot be read the outcome is unknown; the replacement is neither
            // recorded nor closed, and the error reports the failed reconciliation.
            mappedAfter = this.configuration.sourceLookup.find(location);
        } catch (final Throwable lookupFailure) {
            final var failure = new RefreshInvariantException(
                    "Unable to reconcile webmap adapter replacement", lookupFailure);
            if (registrationFailure != null && registrationFailure != lookupFailure) {
                failure.addSuppressed(registrationFailure);
            }
            throw failure;
        }

        // Three outcomes follow: the replacement is installed, the old texture is still mapped, or
        // some third object now holds the id.
        if (mappedAfter == replacement) {
            return new ReplacementResult(ReplacementStatus.TRANSFERRED, registrationFailure);
        }
        if (mappedAfter == expected) {
            // The registrar returned normally yet left the old texture mapped, which this code
            // treats as a broken invariant.
            if (registrationFailure == null) {
                final var failure = new RefreshInvariantException(
                        "Texture registration returned without installing the replacement");
                closeReplacement(replacement, failure);
                throw failure;
            }

            // Rollback case: the old texture is still in place, so the replacement is closed and
            // the registrar's failure is returned for rethrow.
            closeReplacement(replacement, registrationFailure);
            return new ReplacementResult(ReplacementStatus.NOT_TRANSFERRED, registrationFailure);
        }

        final var failure = new RefreshInvariantException(
                "Texture registration installed an unexpected webmap adapter");
        if (registrationFailure != null && registrationFailure != failure) {
            failure.addSuppressed(registrationFailure);
        }
        throw failure;
    }

    /**
     * Calls func_147631_c on a replacement that was never installed; a failure there is attached
     * to primary as suppressed rather than masking it.
     */
    private static void closeReplacement(final DynamicTexture replacement, final Throwable primary) {
        try {
            replacement.func_147631_c();
        } catch (final Throwable closeFailure) {
            if (closeFailure != primary) {
                primary.addSuppressed(closeFailure);
            }
        }
    }

    /**
     * Runs inside the dispatcher for an entry the caller has pinned; a pinner that finds the
     * attempt already settled returns without doing work.
     */
    private void materializeOnClientThread(final Entry entry) {
        synchronized (this.lock) {
            if (entry.state == State.READY || entry.state == State.RETRYABLE_FAILURE) {
                return;
            }
            // The stored Error is rethrown, so pinners that joined a fatally failed attempt fail
            // with the same Error.
            if (entry.state == State.FATAL_FAILURE) {
                throw propagate(entry.fatalFailure);
            }
            // A PENDING entry must still be indexed and carry at least one pin; otherwise its
            // attempt has been abandoned.
            if (!entry.indexed
                    || this.entriesBySource.get(entry.source) != entry
                    || entry.pins <= 0) {
                throw new IllegalStateException("Pending webmap adapter is not indexed and pinned");
            }
        }

        // Each attempt gets a fresh id from the shared counter, so a retry does not reuse the id
        // of an earlier attempt.
        final var location = this.nextIdentifier();
        final var candidate = new MaterializationCandidate(location);
        // Read before resolving the image: a reload that lands during the work leaves
        // materializedRevision older than resourceRevision, so the next refresh rebuilds this
        // texture.
        final long attemptRevision = this.resourceRevision;
        try {
            final BufferedImage image = this.resolveImage(entry.source);
            if (image == null) {
                throw new IllegalArgumentException("Unable to resolve polygon texture: " + entry.source);
            }
            candidate.image = image;

            candidate.texture = this.configuration.textureFactory.create(location, image);
            if (candidate.texture == null) {
                throw new IllegalStateException("Webmap texture adapter factory returned null");
            }
            candidate.image = null;

            this.configuration.registrar.register(location, candidate.texture);
            // Once registered, undoing the attempt goes through the releaser rather than closing
            // the texture directly.
            candidate.registered = true;
        } catch (final Error failure) {
            publishFatalFailure(entry, candidate, failure);
            throw failure;
        } catch (final Throwable failure) {
            publishRetryableFailure(entry, candidate, failure, attemptRevision);
            return;
        }

        try {
            synchronized (this.lock) {
                // Checked again because the lock was released during creation and registration.
                if (entry.state != State.PENDING
                        || !entry.indexed
                        || this.entriesBySource.get(entry.source) != entry
                        || entry.pins <= 0) {
                    throw new IllegalStateException("Webmap adapter changed while materializing");
                }

                entry.location = location;
                entry.texture = candidate.texture;
                entry.materializedRevision = attemptRevision;
                entry.state = State.READY;
                // The entry now owns the texture and its id.
                candidate.texture = null;
            }
        } catch (final Throwable invariantFailure) {
            // The commit was refused, so the registered id is released through the candidate, as
            // no entry owns it.
            final var cleanupFailure = this.cleanupCandidate(candidate);
            if (cleanupFailure != null && cleanupFailure != invariantFailure) {
                invariantFailure.addSuppressed(cleanupFailure);
            }
            throw propagate(invariantFailure);
        }
    }

    /**
     * Prefers copying pixels from a DynamicTexture already registered under source, and falls back
     * to imageResolver when there is none, it has no pixel array, or the size does not match the
     * pixel count.
     */
    private BufferedImage resolveImage(final ResourceLocation source) {
        final var sourceTexture = this.configuration.sourceLookup.find(source);
        if (sourceTexture instanceof DynamicTexture dynamicTexture) {
            final var pixels = dynamicTexture.func_110565_c();
            if (pixels != null) {
                // Width and height are read through TextureAccess, which the cast requires this
                // DynamicTexture to implement.
                final var access = (TextureAccess) dynamicTexture;
                final int width = access.journeymap$getWidth();
                final int height = access.journeymap$getHeight();
                // Example: a 16 by 16 texture must have exactly 256 pixels; any other length skips
                // the copy.
                if (width > 0
                        && height > 0
                        && pixels.length == width * height) {
                    // setRGB copies into a new ARGB image, so later changes to the source
                    // texture's pixel array do not reach the adapter.
                    final var copy = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    copy.setRGB(0, 0, width, height, pixels, 0, width);
                    return copy;
                }
            }
        }

        return this.configuration.imageResolver.resolve(source);
    }

    /**
     * Records a non-Error failure on a PENDING entry after undoing the candidate's steps, keeping
     * the entry indexed so the retry rules in acquire apply.
     */
    private void publishRetryableFailure(final Entry entry,
                                         final MaterializationCandidate candidate,
                                         final Throwable failure,
                                         final long attemptRevision) {
        final @Nullable var cleanupFailure = this.cleanupCandidate(candidate);
        if (cleanupFailure != null && cleanupFailure != failure) {
            failure.addSuppressed(cleanupFailure);
        }

        final long failedAtNanos;
        // If the clock fails the entry cannot be timestamped, so it stays PENDING and the original
        // failure is thrown with the clock failure suppressed.
        try {
            failedAtNanos = this.configuration.clock.getAsLong();
        } catch (final Throwable clockFailure) {
            if (failure != clockFailure) {
                failure.addSuppressed(clockFailure);
            }
            throw propagate(failure);
        }

        final boolean reportMaterialization;
        synchronized (this.lock) {
            if (entry.state != State.PENDING) {
                throw new IllegalStateException("Webmap adapter failure has no pending attempt");
            }

            entry.state = State.RETRYABLE_FAILURE;
            entry.failedAtNanos = failedAtNanos;
            // Tagging the failure with the attempt's revision lets a later reload trigger an
            // immediate retry in acquire.
            entry.failedRevision = attemptRevision;
            entry.location = null;
            entry.texture = null;

            // The materialization failure is reported only the first time for an entry, so
            // repeated retries of one broken source log once; cleanup failures are reported every
            // time.
            reportMaterialization = !entry.materializationFailureReported;
            entry.materializationFailureReported = true;
        }

        if (reportMaterialization) {
            this.reportFailure(entry.source, "materialize webmap texture adapter", failure);
        }
        if (cleanupFailure != null) {
            this.reportFailure(entry.source, "clean failed webmap texture adapter", cleanupFailure);
        }
    }

    /**
     * An Error ends the entry: it is marked FATAL_FAILURE and unindexed first, so the next acquire
     * starts a fresh entry while current pinners rethrow the stored Error.
     */
    private void publishFatalFailure(final Entry entry,
                                     final MaterializationCandidate candidate,
                                     final Error failure) {
        synchronized (this.lock) {
            if (entry.state != State.PENDING) {
                throw new IllegalStateException("Fatal webmap adapter failure has no pending attempt");
            }

            entry.state = State.FATAL_FAILURE;
            entry.fatalFailure = failure;
            this.removeFromIndexLocked(entry);
        }

        // Cleanup runs after the lock is released; its failure rides on the Error as suppressed
        // and is also reported on its own.
        final var cleanupFailure = this.cleanupCandidate(candidate);
        if (cleanupFailure != null && cleanupFailure != failure) {
            failure.addSuppressed(cleanupFailure);
        }

        this.reportFailure(entry.source, "materialize webmap texture adapter", failure);
        if (cleanupFailure != null) {
            this.reportFailure(entry.source, "clean failed webmap texture adapter", cleanupFailure);
        }
    }

    /**
     * Converts this caller's pin into a result: a lease when READY, null when RETRYABLE_FAILURE,
     * and an exception for any other state.
     */
    private @Nullable WebMapTextureAdapterLease finishSuccessfulDispatch(final Entry entry) {
        WebMapTextureAdapterLease lease = null;
        IllegalStateException invariantFailure = null;
        final boolean schedule;

        synchronized (this.lock) {
            this.decrementPinLocked(entry);

            if (entry.state == State.READY) {
                this.validateReadyEntryLocked(entry);
                entry.leases++;
                lease = new WebMapTextureAdapterLease(this, entry, entry.location);
            } else if (entry.state != State.RETRYABLE_FAILURE) {
                // PENDING here means dispatch returned without materializing; the last such pinner
                // unindexes the entry so acquire can start over.
                if (entry.state == State.PENDING && entry.pins == 0) {
                    this.removeFromIndexLocked(entry);
                }
                invariantFailure = new IllegalStateException(
                        "Webmap adapter dispatch returned with terminal " + entry.state);
            }

            // Runs in every branch, since this may have been the last pin on a READY entry whose
            // leases are already gone.
            schedule = this.requestCleanupAfterUnpinLocked(entry);
        }

        if (schedule) {
            this.schedulePendingCleanup();
        }
        if (invariantFailure != null) {
            throw invariantFailure;
        }
        return lease;
    }

    /**
     * Used when dispatch threw: drops the pin, unindexes an abandoned PENDING entry once no pin is
     * left, and queues cleanup for an unheld READY entry.
     */
    private void finishExceptionalAcquire(final Entry entry) {
        final boolean schedule;
        synchronized (this.lock) {
            this.decrementPinLocked(entry);
            if (entry.state == State.PENDING && entry.pins == 0) {
                this.removeFromIndexLocked(entry);
            }
            schedule = this.requestCleanupAfterUnpinLocked(entry);
        }

        if (schedule) {
            this.schedulePendingCleanup();
        }
    }

    /**
     * Shared tail of every unpin path: queues cleanup when the entry is READY with no leases or
     * pins and may be cleaned, then reports whether scheduling is needed.
     */
    private boolean requestCleanupAfterUnpinLocked(final Entry entry) {
        if (entry.state == State.READY
                && entry.leases == 0
                && entry.pins == 0
                && this.shouldCleanupReadyEntryLocked(entry)) {
            this.removeFromIndexLocked(entry);
            this.requestCleanupLocked(entry);
        }
        return this.hasPendingCleanupWorkLocked();
    }

    /**
     * Unpublished entries can always be cleaned; published ones only when no WebMap service is
     * configured or the serving check returns false.
     */
    private boolean shouldCleanupReadyEntryLocked(final Entry entry) {
        if (!entry.publishedForWebMap) {
            return true;
        }

        final var webMapMayBeServing = this.configuration.webMapMayBeServing;
        return webMapMayBeServing == null || !webMapMayBeServing.getAsBoolean();
    }

    private void decrementPinLocked(final Entry entry) {
        // Underflow means an unpin without a matching pin.
        if (entry.pins <= 0) {
            throw new IllegalStateException("Webmap texture adapter pin count underflow");
        }
        entry.pins--;
    }

    /**
     * Central check of the READY invariants: indexed under its own source, location and texture
     * both set, and no cleanup started.
     */
    private void validateReadyEntryLocked(final Entry entry) {
        if (entry.state != State.READY
                || !entry.indexed
                || this.entriesBySource.get(entry.source) != entry
                || entry.location == null
                || entry.texture == null
                || entry.cleanupState != CleanupState.NONE) {
            throw new IllegalStateException("Webmap texture adapter is not an indexed ready entry");
        }
    }

    /**
     * Safe to call twice; it clears indexed even when the map already holds a different entry for
     * the source.
     */
    private void removeFromIndexLocked(final Entry entry) {
        if (!entry.indexed) {
            return;
        }
        if (this.entriesBySource.get(entry.source) == entry) {
            this.entriesBySource.remove(entry.source);
        }
        entry.indexed = false;
    }

    /**
     * Claims cleanup ownership for a READY entry exactly once; a second request, or one for an
     * entry already in the pending set, throws.
     */
    private void requestCleanupLocked(final Entry entry) {
        if (entry.state != State.READY || entry.location == null || entry.texture == null) {
            throw new IllegalStateException("Only a ready webmap adapter can be cleaned");
        }
        if (entry.cleanupState != CleanupState.NONE || !this.pendingCleanup.add(entry)) {
            throw new IllegalStateException("Webmap adapter cleanup already has an owner");
        }
        entry.cleanupState = CleanupState.PENDING;
    }

    private boolean hasPendingCleanupWorkLocked() {
        // Work exists only when entries are waiting and no batch is in the middle of an enqueue;
        // entries added during an enqueue wait for that call's next loop pass.
        return !this.pendingCleanup.isEmpty() && this.enqueueingCleanup == null;
    }

    /**
     * Claims all pending entries as one batch, enqueues a task on the dispatcher, and repeats
     * until nothing is pending, the backoff applies, or an enqueue fails without a forced retry.
     */
    private void schedulePendingCleanup() {
        boolean retryTimeAvailable = false;
        long retryNow = 0L;

        while (true) {
            CleanupBatch batch = null;
            boolean readRetryTime = false;

            synchronized (this.lock) {
                if (!this.hasPendingCleanupWorkLocked()) {
                    // The force flag is cleared only when no work is left at all; with a batch
                    // still enqueueing it stays set for that batch's failure path.
                    if (this.pendingCleanup.isEmpty() && this.enqueueingCleanup == null) {
                        this.forceCleanupRetryRequested = false;
                    }
                    return;
                }

                final boolean forceAttempt = this.forceCleanupRetryRequested;
                // After a rejected enqueue the backoff needs a clock reading, taken outside the
                // lock before the loop re-enters.
                if (!forceAttempt && this.cleanupScheduleFailureActive && !retryTimeAvailable) {
                    readRetryTime = true;
                } else if (!forceAttempt
                        && this.cleanupScheduleFailureActive
                        && retryNow - this.cleanupScheduleFailedAtNanos
                        < CLEANUP_RETRY_DELAY_NANOS) {
                    // Within the backoff entries stay PENDING; the next acquire, release or unpin
                    // that finds them calls back in here.
                    return;
                } else {
                    // Example: with three entries pending, all three move to ENQUEUEING in one
                    // batch and the pending set empties.
                    final var entries = new ArrayList<>(this.pendingCleanup);
                    this.pendingCleanup.clear();
                    for (final var entry : entries) {
                        if (entry.cleanupState != CleanupState.PENDING) {
                            throw new IllegalStateException("Pending cleanup entry has another owner");
                        }
                        entry.cleanupState = CleanupState.ENQUEUEING;
                    }

                    batch = new CleanupBatch(entries);
                    // Setting enqueueingCleanup makes hasPendingCleanupWorkLocked false, so
                    // concurrent callers stop at the top instead of claiming a second batch.
                    this.enqueueingCleanup = batch;
                    if (forceAttempt) {
                        this.forceCleanupRetryRequested = false;
                    }
                }
            }

            if (readRetryTime) {
                retryNow = this.configuration.clock.getAsLong();
                retryTimeAvailable = true;
                continue;
            }

            if (batch == null) {
                throw new IllegalStateException("Cleanup scheduling did not claim a batch");
            }

            final var claimedBatch = batch;
            try {
                // The task may run before enqueue returns; both sides move the batch to RUNNABLE
                // under the lock, and only the side that still sees enqueueingCleanup equal to the
                // batch does so.
                this.configuration.dispatcher.enqueue(
                        () -> this.cleanupOnClientThread(claimedBatch));
            } catch (final Throwable failure) {
                long failureNanos;
                try {
                    failureNanos = this.configuration.clock.getAsLong();
                } catch (final Throwable clockFailure) {
                    // The clock's own failure is attached to the enqueue failure, and the failure
                    // time is recorded as 0.
                    failureNanos = 0L;
                    if (failure != clockFailure) {
                        failure.addSuppressed(clockFailure);
                    }
                }

                final boolean report;
                final boolean retryForced;
                synchronized (this.lock) {
                    // The rejected batch goes back to the pending set entry by entry, and the
                    // backoff is measured from failureNanos.
                    if (this.enqueueingCleanup != claimedBatch) {
                        throw new IllegalStateException("Cleanup batch changed while enqueueing", failure);
                    }

                    this.enqueueingCleanup = null;
                    for (final var entry : claimedBatch.entries) {
                        if (entry.cleanupState != CleanupState.ENQUEUEING) {
                            throw new IllegalStateException("Rejected cleanup batch lost ownership", failure);
                        }
                        entry.cleanupState = CleanupState.PENDING;
                        this.pendingCleanup.add(entry);
                    }
                    this.cleanupScheduleFailedAtNanos = failureNanos;
                    // Only the first rejection after a successful handoff is reported, avoiding a
                    // log line on each retry.
                    report = !this.cleanupScheduleFailureActive;
                    this.cleanupScheduleFailureActive = true;
                    retryForced = this.forceCleanupRetryRequested;
                }

                if (report) {
                    this.reportFailure(null, "schedule webmap texture adapter cleanup", failure);
                }
                // Without a forced retry the entries wait out the backoff; if
                // cleanupAfterWebMapStop set the flag during this enqueue, the loop tries again at
                // once.
                if (!retryForced) {
                    return;
                }
                retryTimeAvailable = false;
                continue;
            }

            synchronized (this.lock) {
                // If the task already ran it moved the batch itself, and this check skips a second
                // move.
                if (this.enqueueingCleanup == claimedBatch) {
                    this.transferBatchToRunnableLocked(claimedBatch);
                }
            }
            // The loop continues in order to pick up entries queued while this batch was being
            // enqueued.
            retryTimeAvailable = false;
        }
    }

    /**
     * Body of the enqueued task: moves the batch to RUNNABLE if the enqueuing thread has not, then
     * releases each entry's id.
     */
    private void cleanupOnClientThread(final CleanupBatch batch) {
        synchronized (this.lock) {
            if (this.enqueueingCleanup == batch) {
                this.transferBatchToRunnableLocked(batch);
            }
        }

        Throwable aggregate = null;
        ResourceLocation reportLocation = null;
        for (final var entry : batch.entries) {
            final ResourceLocation location;
            final DynamicTexture texture;
            synchronized (this.lock) {
                if (entry.cleanupState != CleanupState.RUNNABLE) {
                    throw new IllegalStateException("Runnable cleanup batch lost ownership");
                }
                // CONSUMED with location and texture cleared means each entry's id is released at
                // most once.
                entry.cleanupState = CleanupState.CONSUMED;
                location = entry.location;
                texture = entry.texture;
                entry.location = null;
                entry.texture = null;
            }

            try {
                // The id is released only if it still maps to the entry's own texture.
                if (this.configuration.sourceLookup.find(location) != texture) {
                    throw new IllegalStateException("Webmap adapter cleanup no longer owns its registered id");
                }
                this.configuration.releaser.release(location);
            } catch (final Throwable failure) {
                // One failing release does not stop the others; the first failure carries the rest
                // as suppressed and is reported with its location.
                if (aggregate == null) {
                    aggregate = failure;
                    reportLocation = location;
                } else if (aggregate != failure) {
                    aggregate.addSuppressed(failure);
                }
            }
        }

        if (aggregate != null) {
            this.reportFailure(reportLocation, "clean webmap texture adapters", aggregate);
        }
        // Drains entries that were queued while this batch was waiting.
        this.schedulePendingCleanup();
    }

    /**
     * Moves a batch from ENQUEUEING to RUNNABLE; a successful handoff also ends any backoff.
     */
    private void transferBatchToRunnableLocked(final CleanupBatch batch) {
        if (this.enqueueingCleanup != batch) {
            throw new IllegalStateException("Cleanup batch is not being enqueued");
        }

        this.enqueueingCleanup = null;
        this.cleanupScheduleFailureActive = false;
        this.cleanupScheduleFailedAtNanos = 0L;
        for (final var entry : batch.entries) {
            if (entry.cleanupState != CleanupState.ENQUEUEING) {
                throw new IllegalStateException("Enqueueing cleanup entry has another owner");
            }
            entry.cleanupState = CleanupState.RUNNABLE;
        }
    }

    /**
     * Undoes the furthest step reached: releases the registered id, else calls func_147631_c on
     * the texture, else passes the image to ImageUtil.closeSafely; a failure is returned, not
     * thrown, so callers can attach it to the primary failure.
     */
    private @Nullable Throwable cleanupCandidate(final MaterializationCandidate candidate) {
        try {
            if (candidate.registered) {
                this.configuration.releaser.release(candidate.location);
            } else if (candidate.texture != null) {
                candidate.texture.func_147631_c();
            } else if (candidate.image != null) {
                ImageUtil.closeSafely(candidate.image);
            }
            return null;
        } catch (final Throwable e) {
            return e;
        } finally {
            // Image and texture are cleared even on failure, so a second call does not repeat
            // those two steps.
            candidate.image = null;
            candidate.texture = null;
        }
    }

    /**
     * Example: generation 1 with processToken T gives namespace "fake" and path
     * journeymap/overlay/webmap/T/1.png; the counter varies the id per attempt and the token
     * varies it per configuration.
     */
    private ResourceLocation nextIdentifier() {
        final long generation = this.configuration.generation.incrementAndGet();
        return JMResourceLocation.fromNamespaceAndPath(
                "fake",
                "journeymap/overlay/webmap/"
                        + this.configuration.processToken
                        + "/"
                        + Long.toUnsignedString(generation)
                        + ".png");
    }

    /**
     * Source is null for scheduling failures; the reporter is called once per call.
     */
    private void reportFailure(final @Nullable ResourceLocation source,
                               final String operation,
                               final Throwable failure) {
        try {
            this.configuration.failureReporter.report(source, operation, failure);
        } catch (Throwable ignored) {
            // Logging must not change failure ownership.
        }
    }

    /**
     * Returns a RuntimeException for the caller to throw, throws an Error directly and wraps any
     * other Throwable; callers write throw propagate(x) so the compiler sees a throw.
     */
    private static RuntimeException propagate(final Throwable failure) {
        if (failure instanceof RuntimeException runtimeException) {
            return runtimeException;
        } else if (failure instanceof Error error) {
            throw error;
        } else {
            return new RuntimeException(failure);
        }
    }

    /**
     * Counts indexed entries only; unindexed entries still awaiting cleanup are not included.
     */
    int activeEntryCount() {
        synchronized (this.lock) {
            return this.entriesBySource.size();
        }
    }

    /**
     * Leases on unindexed entries are not counted.
     */
    int activeLeaseCount() {
        synchronized (this.lock) {
            int count = 0;
            for (final var entry : this.entriesBySource.values()) {
                count += entry.leases;
            }
            return count;
        }
    }

    long resourceRevision() {
        return this.resourceRevision;
    }

    long completedReadyScanRevision() {
        synchronized (this.lock) {
            return this.completedReadyScanRevision;
        }
    }

    /**
     * Long.MIN_VALUE when no entry is indexed for the source, which is distinct from any revision
     * counted up from 0.
     */
    long materializedRevision(final ResourceLocation source) {
        synchronized (this.lock) {
            final var entry = this.entriesBySource.get(source);
            return entry == null ? Long.MIN_VALUE : entry.materializedRevision;
        }
    }

    long failedRevision(final ResourceLocation source) {
        synchronized (this.lock) {
            final var entry = this.entriesBySource.get(source);
            return entry == null ? Long.MIN_VALUE : entry.failedRevision;
        }
    }

    /**
     * Zero both for an unpinned entry and for a source with no indexed entry.
     */
    int pinCount(final ResourceLocation source) {
        synchronized (this.lock) {
            final var entry = this.entriesBySource.get(source);
            return entry == null ? 0 : entry.pins;
        }
    }

    /**
     * Bundles every collaborator the cache calls, so substitutes can be passed to the
     * package-private constructor.
     */
    static final class Configuration {
        private final OverlayTextureDispatcher dispatcher;
        private final SourceTextureLookup sourceLookup;
        private final ImageCopier imageCopier;
        private final ImageResolver imageResolver;
        private final TextureFactory textureFactory;
        private final TextureRegistrar registrar;
        private final TextureReleaser releaser;
        private final FailureReporter failureReporter;
        /**
         * Nanosecond clock used for the failure retry delay and the cleanup backoff.
         */
        private final LongSupplier clock;
        private final String processToken;
        /**
         * Shared by nextIdentifier; incrementAndGet makes the first generated id end in 1.
         */
        private final AtomicLong generation;
        /**
         * Null disables the cache: acquire returns null and both WebMap lifecycle methods do
         * nothing.
         */
        private final @Nullable BooleanSupplier webMapMayBeServing;

        Configuration(final OverlayTextureDispatcher dispatcher,
                      final SourceTextureLookup sourceLookup,
                      final ImageCopier imageCopier,
                      final ImageResolver imageResolver,
                      final TextureFactory textureFactory,
                      final TextureRegistrar registrar,
                      final TextureReleaser releaser,
                      final FailureReporter failureReporter,
                      final LongSupplier clock,
                      final String processToken,
                      final AtomicLong generation,
                      final @Nullable BooleanSupplier webMapMayBeServing) {
            this.dispatcher = dispatcher;
            this.sourceLookup = sourceLookup;
            this.imageCopier = imageCopier;
            this.imageResolver = imageResolver;
            this.textureFactory = textureFactory;
            this.registrar = registrar;
            this.releaser = releaser;
            this.failureReporter = failureReporter;
            this.clock = clock;
            this.processToken = processToken;
            this.generation = generation;
            this.webMapMayBeServing = webMapMayBeServing;
        }

        /**
         * Wires the collaborators to the Minecraft client's texture manager; the registrar calls
         * func_147645_c on the id before func_110579_a with the texture.
         */
        private static Configuration production() {
            return new Configuration(
                    OverlayTextureDispatcher.production(),
                    source -> Minecraft.func_71410_x().func_110434_K().func_110581_b(source),
                    ImageUtil::copyImage,
                    TextureCache::resolveImage,
                    (location, image) -> new DynamicTexture(image),
                    (location, texture) -> {
                        final var manager = Minecraft.func_71410_x().func_110434_K();
                        manager.func_147645_c(location);
                        manager.func_110579_a(location, texture);
                    },
                    location -> Minecraft.func_71410_x().func_110434_K().func_147645_c(location),
                    (source, operation, failure) ->
                            Journeymap.getLogger().warn(
                                    "Failed to {} for {}", operation, source, failure),
                    System::nanoTime,
                    UUID.randomUUID().toString(),
                    new AtomicLong(),
                    Services.WEB_MAP_SERVICE == null
                            ? null
                            : WebMapTextureLifecycleCoordinator.getInstance()::mayBeServing);
        }
    }

    /**
     * Identity comparisons against its results decide whether an id is still owned, throughout the
     * cache.
     */
    @FunctionalInterface
    interface SourceTextureLookup {
        @Nullable
        ITextureObject find(ResourceLocation source);
    }

    @FunctionalInterface
    interface ImageCopier {
        BufferedImage copy(BufferedImage image);
    }

    /**
     * Fallback image source; a null result makes materialization fail with
     * IllegalArgumentException, which is retryable.
     */
    @FunctionalInterface
    interface ImageResolver {
        @Nullable
        BufferedImage resolve(ResourceLocation source);
    }

    /**
     * A null return is treated as a retryable failure.
     */
    @FunctionalInterface
    interface TextureFactory {
        DynamicTexture create(ResourceLocation location, BufferedImage image);
    }

    /**
     * May throw after installing the texture; callers that need to know re-read the mapping.
     */
    @FunctionalInterface
    interface TextureRegistrar {
        void register(ResourceLocation location, DynamicTexture texture);
    }

    /**
     * Releases both cleaned adapter ids and registrations rolled back after a refused commit.
     */
    @FunctionalInterface
    interface TextureReleaser {
        void release(ResourceLocation location);
    }

    @FunctionalInterface
    interface FailureReporter {
        void report(@Nullable ResourceLocation source, String operation, Throwable failure);
    }

    /**
     * acquire finds PENDING, READY and RETRYABLE_FAILURE entries in the index; a FATAL_FAILURE
     * entry is unindexed as it is set and stays reachable only through pinners.
     */
    private enum State {
        PENDING,
        READY,
        RETRYABLE_FAILURE,
        FATAL_FAILURE
    }

    /**
     * Cleanup ownership steps: NONE, queued in pendingCleanup, claimed by a batch being enqueued,
     * handed to a queued task, then consumed; a rejected enqueue sends ENQUEUEING back to PENDING.
     */
    private enum CleanupState {
        NONE,
        PENDING,
        ENQUEUEING,
        RUNNABLE,
        CONSUMED
    }

    /**
     * leases counts handed-out leases and pins counts acquire and refresh calls still working on
     * the entry; cleanup is queued only when both are zero.
     */
    static final class Entry {
        private final ResourceLocation source;
        private State state = State.PENDING;
        private @Nullable ResourceLocation location;
        private @Nullable DynamicTexture texture;
        private @Nullable Throwable fatalFailure;
        /**
         * Volatile so publishForWebMap can skip the lock once the flag is set.
         */
        private volatile boolean publishedForWebMap;
        private long failedAtNanos;
        private long failedRevision;
        /**
         * Revision the current texture was built from; a lagging value makes
         * refreshBeforeWebMapStart rebuild it.
         */
        private long materializedRevision;
        private int leases;
        private int pins;
        /**
         * Whether entriesBySource still maps the source to this entry.
         */
        private boolean indexed;
        /**
         * Never reset, so each entry reports its materialization failure once.
         */
        private boolean materializationFailureReported;
        private CleanupState cleanupState = CleanupState.NONE;

        private Entry(final ResourceLocation source) {
            this.source = source;
        }
    }

    /**
     * Tracks how far one materialization or refresh got, so cleanupCandidate undoes only what
     * exists.
     */
    private static final class MaterializationCandidate {
        private final ResourceLocation location;
        private @Nullable BufferedImage image;
        private @Nullable DynamicTexture texture;
        private boolean registered;

        private MaterializationCandidate(final ResourceLocation location) {
            this.location = location;
        }
    }

    /**
     * Entries claimed together by one scheduling pass and released by one task.
     */
    private record CleanupBatch(List<Entry> entries) {
    }

    private enum ReplacementStatus {
        TRANSFERRED,
        NOT_TRANSFERRED
    }

    /**
     * TRANSFERRED may still carry the registrar's failure; NOT_TRANSFERRED always carries one.
     */
    private record ReplacementResult(
            ReplacementStatus status,
            @Nullable Throwable failure) {
    }

    /**
     * A separate type so refreshBeforeWebMapStart rethrows broken invariants instead of reporting
     * them like ordinary refresh failures.
     */
    private static final class RefreshInvariantException extends IllegalStateException {
        private RefreshInvariantException(final String message) {
            super(message);
        }

        private RefreshInvariantException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
