/*
 * Deduplicates overlay images so that overlays with identical pixels share one Minecraft texture.
 * acquire copies the caller's image, reads its pixels, hashes them into an ImageKey, and then
 * loops between search and publishIfUnchanged. search compares pixels against the entries in that
 * key's bucket and leases a match. publishIfUnchanged inserts a new entry only if the bucket's
 * revision is still the one search saw. Entries become textures lazily on the client thread
 * through the dispatcher. Lease and pin counts, guarded by a single lock, decide when an entry
 * leaves the index and when its image, texture or registration is disposed; entries published for
 * WebMap outlive their last lease until cleanupAfterWebMapStop sweeps them.
 */
package journeymap.client.texture;

import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import journeymap.api.services.Services;
import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.ApiStatus;

/**
 * Shares equivalent overlay images between overlays and tracks WebMap
 * publication of the owned Minecraft texture resources.
 */
@ApiStatus.Internal
public final class SharedOverlayImageManager
{
    /**
     * Produces 128 bits per image, which hash splits into the two longs of a Fingerprint.
     */
    private static final HashFunction NATIVE_IMAGE_HASH = Hashing.murmur3_128();

    /**
     * The process-wide instance uses the production wiring; the package-private constructor
     * accepts any other Configuration.
     */
    private static final SharedOverlayImageManager INSTANCE =
        new SharedOverlayImageManager(Configuration.production());

    /**
     * Guards entriesByKey, every Bucket and every Entry counter and flag. Copying, hashing, pixel
     * comparison, texture creation and disposal all run outside it.
     */
    private final Object lock = new Object();
    private final Configuration configuration;
    /**
     * Holds one bucket per key. removeFromIndexLocked drops a bucket once it is empty, so a later
     * insert for the same key creates a new Bucket object; publishIfUnchanged detects this by
     * comparing bucket identity.
     */
    private final Map<ImageKey, Bucket> entriesByKey = new HashMap<>();

    SharedOverlayImageManager(Configuration configuration)
    {
        this.configuration = configuration;
    }

    public static SharedOverlayImageManager getInstance()
    {
        return INSTANCE;
    }

    /** Whether the WebMap integration is available. */
    public boolean isWebMapAvailable()
    {
        // In production this is null exactly when Services.WEB_MAP_SERVICE was null when the
        // configuration was built.
        return this.configuration.webMapMayBeServing != null;
    }

    /**
     * Copies the supplied image and returns a primary lease either for an
     * equivalent existing image or for a newly indexed image.
     */
    public SharedOverlayImageLease acquire(BufferedImage source)
    {
        Objects.requireNonNull(source, "source");
        BufferedImage candidate = null;
        try
        {
            // The copy, not the caller's image, is what gets indexed or closed. While candidate is
            // non-null, this method owns it and the catch block must close it.
            candidate = this.configuration.copier.copy(source);
            ByteBuffer candidatePixels = this.configuration.pixelReader.pixels(candidate);
            // duplicate().clear() gives the hasher a view spanning the whole buffer without moving
            // candidatePixels' own position. The cast is needed where Buffer.clear() is declared
            // to return Buffer.
            Fingerprint fingerprint = this.configuration.hasher.hash((ByteBuffer) candidatePixels.duplicate().clear());
            // Images with the same fingerprint but a different type or size fall into different
            // buckets. Hash collisions within one key are settled by the full pixel comparison in
            // search.
            ImageKey key = new ImageKey(candidate.getType(), candidate.getWidth(), candidate.getHeight(), fingerprint);

            // Optimistic retry: if another thread changes the bucket between search and publish,
            // publish returns null and the search runs again. Example: two threads acquire equal
            // pixels and both see no bucket. The first inserts a new bucket. The second sees a
            // bucket where it expected none, loops, finds the first thread's entry and leases it.
            while (true)
            {
                SearchResult search = search(key, candidatePixels);
                if (search.lease != null)
                {
                    // candidate is cleared before closing, so a throw from closing reaches
                    // closeAfterFailure with null and the image is not closed twice.
                    BufferedImage duplicateCandidate = candidate;
                    candidate = null;
                    // An equivalent entry already holds these pixels, so the fresh copy is
                    // discarded.
                    closeCandidateAfterHit(duplicateCandidate, search.lease);
                    return search.lease;
                }

                SharedOverlayImageLease published = publishIfUnchanged(
                    key,
                    candidate,
                    candidatePixels,
                    search.bucket,
                    search.revision);
                if (published != null)
                {
                    // The new entry now owns the copy as its pixelImage and pendingImage, so the
                    // catch block must not close it.
                    candidate = null;
                    return published;
                }
            }
        }
        catch (Throwable failure)
        {
            // Catches every Throwable, including Errors. propagate rethrows Errors as they are and
            // wraps checked exceptions.
            closeAfterFailure(candidate, failure);
            throw propagate(failure);
        }
    }

    /**
     * A pin keeps the entry from being cleaned: cleanup proceeds only when pins is zero. Each pin
     * must be matched by one unpin.
     */
    void pin(Entry entry)
    {
        synchronized (this.lock)
        {
            entry.pins++;
        }
    }

    /**
     * Dropping the last pin lets a cleanup that was requested while pinned be scheduled. The
     * dispatcher is called only after the lock is released.
     */
    void unpin(Entry entry)
    {
        Entry cleanup;
        synchronized (this.lock)
        {
            if (entry.pins <= 0)
            {
                throw new IllegalStateException("Shared overlay image pin count underflow");
            }
            entry.pins--;
            cleanup = requestCleanupScheduleLocked(entry);
        }
        enqueueCleanup(cleanup);
    }

    /**
     * Drops one lease. At zero leases the entry leaves the index and is marked for cleanup, unless
     * it was published for WebMap while WebMap may be serving. In that case it stays indexed and
     * shareable until cleanupAfterWebMapStop.
     */
    void release(Entry entry)
    {
        Entry cleanup;
        synchronized (this.lock)
        {
            if (entry.leases <= 0)
            {
                throw new IllegalStateException("Shared overlay image lease count underflow");
            }
            entry.leases--;
            cleanup = requestCleanupAfterReleaseLocked(entry);
        }
        enqueueCleanup(cleanup);
    }

    void publishForWebMap(Entry entry)
    {
        // This unlocked read of the volatile flag is only a fast path. The flag is checked again
        // under the lock.
        if (this.configuration.webMapMayBeServing == null || entry.publishedForWebMap)
        {
            return;
        }
        synchronized (this.lock)
        {
            if (entry.publishedForWebMap)
            {
                return;
            }
            if (!(entry.terminal instanceof MaterializedOverlayImage))
            {
                throw new IllegalStateException("Only a materialized shared overlay image can be published");
            }
            // Publishing is allowed only while the entry is still shareable. A released or failed
            // entry could otherwise be marked as kept alive after its resources were freed.
            if (!entry.indexed || entry.leases <= 0 || entry.cleanupRequested)
            {
                throw new IllegalStateException("Shared overlay image is no longer publishable");
            }
            entry.publishedForWebMap = true;
        }
    }

    /**
     * Runs the sweep through executeOrWait, so cleanup happens on the dispatcher's thread and this
     * caller waits for its result or failure. It does nothing when there is no WebMap integration.
     */
    void cleanupAfterWebMapStop()
    {
        BooleanSupplier webMapMayBeServing = this.configuration.webMapMayBeServing;
        if (webMapMayBeServing == null)
        {
            return;
        }
        this.configuration.dispatcher.executeOrWait(
            () ->
            {
                cleanupAfterWebMapStopOnClientThread(webMapMayBeServing);
                return null;
            });
    }

    /**
     * terminal moves from null (pending) to either MaterializedOverlayImage or
     * FailedMaterialization and never back, so a non-null value can be returned or rethrown
     * without dispatching. A failed entry rethrows the same Throwable on every call.
     */
    MaterializedOverlayImage materializePinned(Entry entry)
    {
        Object terminal = entry.terminal;
        if (terminal instanceof MaterializedOverlayImage)
        {
            return (MaterializedOverlayImage) terminal;
        }
        if (terminal instanceof FailedMaterialization)
        {
            FailedMaterialization failed = (FailedMaterialization) terminal;
            throw propagate(failed.failure);
        }
        return this.configuration.dispatcher.executeOrWait(() -> materializeOnClientThread(entry));
    }

    private MaterializedOverlayImage materializeOnClientThread(Entry entry)
    {
        // Checked again because an earlier queued task may have materialized the entry or failed
        // it after the caller's check.
        Object terminal = entry.terminal;
        if (terminal instanceof MaterializedOverlayImage)
        {
            return (MaterializedOverlayImage) terminal;
        }
        if (terminal instanceof FailedMaterialization)
        {
            FailedMaterialization failed = (FailedMaterialization) terminal;
            throw propagate(failed.failure);
        }

        BufferedImage pendingImage;
        // Read under the lock because cleanup and the hand-off below both set pendingImage to
        // null.
        synchronized (this.lock)
        {
            pendingImage = entry.pendingImage;
        }
        if (pendingImage == null)
        {
            throw new IllegalStateException("Pending shared overlay image has no image");
        }

        DynamicTexture texture;
        try
        {
            texture = this.configuration.textureFactory.create(entry.location, pendingImage);
            if (texture == null)
            {
                throw new IllegalStateException("Shared overlay image texture factory returned null");
            }
        }
        catch (Throwable failure)
        {
            // Records the failure as the terminal state so later calls rethrow it instead of
            // retrying. It also removes the entry from the index so new acquires stop sharing it.
            publishFailure(entry, failure);
            throw propagate(failure);
        }

        // The texture is stored before registration. If register throws, cleanup then finds the
        // texture and disposes it, not the image it was built from.
        synchronized (this.lock)
        {
            entry.pendingImage = null;
            entry.texture = texture;
        }

        try
        {
            this.configuration.registrar.register(entry.location, texture);
        }
        catch (Throwable failure)
        {
            publishFailure(entry, failure);
            throw propagate(failure);
        }

        // terminal is set only after registration succeeds, so a MaterializedOverlayImage terminal
        // always means the location is registered and cleanup must go through the releaser.
        MaterializedOverlayImage materialized = new MaterializedOverlayImage(entry.location, texture);
        synchronized (this.lock)
        {
            entry.terminal = materialized;
        }
        return materialized;
    }

    /**
     * Snapshots and pins the bucket's entries under the lock, compares pixels outside it, and then
     * takes a lease under the lock. It returns the bucket and revision it saw so that
     * publishIfUnchanged can detect concurrent changes.
     */
    private SearchResult search(ImageKey key, ByteBuffer candidatePixels)
    {
        Bucket searchedBucket;
        long revision;
        Entry[] pinnedEntries;
        synchronized (this.lock)
        {
            searchedBucket = this.entriesByKey.get(key);
            if (searchedBucket == null || searchedBucket.entries.isEmpty())
            {
                // With no bucket, the revision is ignored, since publishIfUnchanged then only
                // checks that the key still has no bucket.
                return new SearchResult(null, searchedBucket, 0L);
            }
            revision = searchedBucket.revision;
            pinnedEntries = searchedBucket.entries.toArray(new Entry[0]);
            for (Entry entry : pinnedEntries)
            {
                // Pins stop cleanup from setting entry.pixels to null while the comparison below
                // reads it without the lock.
                entry.pins++;
            }
        }

        Entry match = null;
        Throwable comparisonFailure = null;
        try
        {
            for (Entry entry : pinnedEntries)
            {
                // Each comparison gets fresh full-range views, so no buffer's position is shared
                // or moved. The production comparator, ByteBuffer.equals, compares the remaining
                // bytes.
                if (this.configuration.comparator.matches(
                    (ByteBuffer) candidatePixels.duplicate().clear(),
                    (ByteBuffer) entry.pixels.duplicate().clear()))
                {
                    match = entry;
                    break;
                }
            }
        }
        catch (Throwable failure)
        {
            comparisonFailure = failure;
        }

        SharedOverlayImageLease lease = null;
        List<Entry> cleanups = null;
        synchronized (this.lock)
        {
            // The match may have left the index or failed while the lock was not held. In that
            // case no lease is given, and the caller goes on to publishIfUnchanged. Because the
            // removal bumped the bucket revision, that publish returns null and the loop searches
            // again.
            if (comparisonFailure == null && match != null && match.indexed &&
                !(match.terminal instanceof FailedMaterialization))
            {
                match.leases++;
                lease = new SharedOverlayImageLease(this, match);
            }
            // Every snapshot entry is unpinned, the match included. Any cleanup requested during
            // the comparison can now be scheduled.
            for (Entry entry : pinnedEntries)
            {
                entry.pins--;
                Entry cleanup = requestCleanupScheduleLocked(entry);
                if (cleanup != null)
                {
                    if (cleanups == null)
                    {
                        cleanups = new ArrayList<>();
                    }
                    cleanups.add(cleanup);
                }
            }
        }
        // Cleanups are enqueued before a comparison failure is rethrown, so the pins are released
        // and the scheduled cleanups still run.
        enqueueCleanups(cleanups);
        if (comparisonFailure != null)
        {
            throw propagate(comparisonFailure);
        }
        return new SearchResult(lease, searchedBucket, revision);
    }

    /**
     * Compare-and-insert: a new entry is added only if the key maps to the same bucket object at
     * the same revision that search observed; otherwise it returns null.
     */
    private SharedOverlayImageLease publishIfUnchanged(
        ImageKey key,
        BufferedImage candidate,
        ByteBuffer candidatePixels,
        Bucket expectedBucket,
        long expectedRevision)
    {
        synchronized (this.lock)
        {
            Bucket bucket = this.entriesByKey.get(key);
            // Example: search saw bucket B at revision 3. If B is now at revision 4, or the key
            // maps to another bucket, this returns null and acquire retries.
            if (bucket != expectedBucket || (bucket != null && bucket.revision != expectedRevision))
            {
                return null;
            }

            if (bucket == null)
            {
                bucket = new Bucket();
                this.entriesByKey.put(key, bucket);
            }

            // Each entry gets a fresh location from a monotonically increasing generation, so
            // entries never share a texture location.
            ResourceLocation location = nextIdentifier();
            Entry entry = new Entry(key, location, candidate, candidatePixels);
            // The acquiring caller holds this entry's only lease.
            entry.leases = 1;
            entry.indexed = true;
            bucket.entries.add(entry);
            // Bumping the revision makes any other thread's pending publish for this key fail and
            // search again, so it finds this entry.
            bucket.revision++;
            return new SharedOverlayImageLease(this, entry);
        }
    }

    /**
     * Only the first failure is recorded and reported. Later failures for an entry that already
     * has a terminal state change nothing. cleanupRequested is set even while leases remain; their
     * later releases then take the cleanupRequested path in requestCleanupAfterReleaseLocked.
     */
    private void publishFailure(Entry entry, Throwable failure)
    {
        boolean report = false;
        Entry cleanup;
        synchronized (this.lock)
        {
            if (entry.terminal == null)
            {
                entry.terminal = new FailedMaterialization(failure);
                removeFromIndexLocked(entry);
                entry.cleanupRequested = true;
                cleanup = requestCleanupScheduleLocked(entry);
                report = true;
            }
            else
            {
                cleanup = null;
            }
        }
        if (report)
        {
            reportFailure(entry.location, "materialize", failure);
        }
        enqueueCleanup(cleanup);
    }

    /**
     * The indexed flag makes repeated calls harmless. Each real removal bumps the bucket revision,
     * which forces concurrent publishers to retry.
     */
    private void removeFromIndexLocked(Entry entry)
    {
        if (!entry.indexed)
        {
            return;
        }
        Bucket bucket = this.entriesByKey.get(entry.key);
        if (bucket != null)
        {
            bucket.entries.remove(entry);
            bucket.revision++;
            if (bucket.entries.isEmpty())
            {
                this.entriesByKey.remove(entry.key);
            }
        }
        entry.indexed = false;
    }

    /**
     * Returns the entry to enqueue, or null. Once cleanup has been requested, only scheduling
     * remains; otherwise nothing happens until the last lease is gone.
     */
    private Entry requestCleanupAfterReleaseLocked(Entry entry)
    {
        if (entry.cleanupRequested)
        {
            return requestCleanupScheduleLocked(entry);
        }
        if (entry.leases != 0)
        {
            return null;
        }

        BooleanSupplier webMapMayBeServing = this.configuration.webMapMayBeServing;
        // A published entry is kept indexed while WebMap may be serving.
        // requestCleanupScheduleLocked then returns null, because cleanupRequested stays false.
        if (!entry.publishedForWebMap || webMapMayBeServing == null || !webMapMayBeServing.getAsBoolean())
        {
            removeFromIndexLocked(entry);
            entry.cleanupRequested = true;
        }
        return requestCleanupScheduleLocked(entry);
    }

    /**
     * Hands out an entry at most once per scheduling by setting cleanupScheduled. A non-null
     * result must reach enqueueCleanup, which clears the flag if scheduling fails.
     */
    private Entry requestCleanupScheduleLocked(Entry entry)
    {
        if (entry.cleanupRequested && entry.pins == 0 && !entry.cleanupScheduled && !entry.cleaned)
        {
            entry.cleanupScheduled = true;
            return entry;
        }
        return null;
    }

    private void enqueueCleanups(List<Entry> entries)
    {
        if (entries == null)
        {
            return;
        }
        for (Entry entry : entries)
        {
            enqueueCleanup(entry);
        }
    }

    /**
     * Queues disposal on the dispatcher. If enqueuing throws, cleanupScheduled is reset so a later
     * unpin or release can schedule it again; until then the entry stays uncleaned.
     */
    private void enqueueCleanup(Entry entry)
    {
        if (entry == null)
        {
            return;
        }
        try
        {
            this.configuration.dispatcher.enqueue(
                () ->
                {
                    Throwable cleanupFailure = cleanupOnClientThread(entry);
                    if (cleanupFailure != null)
                    {
                        reportFailure(entry.location, "cleanup", cleanupFailure);
                    }
                });
        }
        catch (Throwable failure)
        {
            synchronized (this.lock)
            {
                entry.cleanupScheduled = false;
            }
            reportFailure(entry.location, "schedule cleanup", failure);
        }
    }

    /**
     * Returns the failure instead of throwing so that the sweep after WebMap stops can collect
     * every failure. It clears cleanupScheduled first and checks the conditions again, since pins
     * may have been taken after scheduling.
     */
    @Nullable
    private Throwable cleanupOnClientThread(Entry entry)
    {
        BufferedImage pendingImage;
        DynamicTexture texture;
        boolean releaseRegistered;
        synchronized (this.lock)
        {
            entry.cleanupScheduled = false;
            if (!entry.cleanupRequested || entry.pins != 0 || entry.cleaned)
            {
                return null;
            }
            // Setting cleaned under the lock ensures the resources below are disposed at most
            // once. Setting the fields to null lets them be collected and stops later use.
            entry.cleaned = true;
            pendingImage = entry.pendingImage;
            texture = entry.texture;
            releaseRegistered = entry.terminal instanceof MaterializedOverlayImage;
            entry.pendingImage = null;
            entry.pixelImage = null;
            entry.pixels = null;
            entry.texture = null;
        }

        try
        {
            // One branch is chosen by how far materialization got. Registered: release by
            // location. Texture created but registration failed: dispose the texture itself. Never
            // materialized: close the pending image. For example, a throw from register leaves a
            // FailedMaterialization terminal with a texture, so the second branch runs.
            if (releaseRegistered)
            {
                this.configuration.releaser.release(entry.location);
            }
            else if (texture != null)
            {
                texture.func_147631_c();
            }
            else if (pendingImage != null)
            {
                ImageUtil.closeSafely(pendingImage);
            }
            return null;
        }
        catch (Throwable failure)
        {
            return failure;
        }
    }

    /**
     * Refuses to run while WebMap may still be serving. It then frees every indexed, published
     * entry with no leases; published entries that still have leases stay indexed.
     */
    private void cleanupAfterWebMapStopOnClientThread(BooleanSupplier webMapMayBeServing)
    {
        if (webMapMayBeServing.getAsBoolean())
        {
            throw new IllegalStateException("Cannot clean published overlay images while WebMap may be serving");
        }

        List<Entry> cleanups = new ArrayList<>();
        synchronized (this.lock)
        {
            // The entries are copied first because removeFromIndexLocked changes the bucket lists
            // and the map during the loop.
            List<Entry> entries = new ArrayList<>();
            for (Bucket bucket : this.entriesByKey.values())
            {
                entries.addAll(bucket.entries);
            }
            for (Entry entry : entries)
            {
                if (!entry.indexed || !entry.publishedForWebMap || entry.leases != 0)
                {
                    continue;
                }
                removeFromIndexLocked(entry);
                entry.cleanupRequested = true;
                Entry cleanup = requestCleanupScheduleLocked(entry);
                if (cleanup != null)
                {
                    cleanups.add(cleanup);
                }
            }
        }

        // Reports the first failure with the rest attached as suppressed. The same Throwable is
        // never suppressed into itself, which addSuppressed would reject.
        Throwable aggregate = null;
        ResourceLocation reportLocation = null;
        for (Entry entry : cleanups)
        {
            Throwable failure = cleanupOnClientThread(entry);
            if (failure == null)
            {
                continue;
            }
            if (aggregate == null)
            {
                aggregate = failure;
                reportLocation = entry.location;
            }
            else if (aggregate != failure)
            {
                aggregate.addSuppressed(failure);
            }
        }
        if (aggregate != null)
        {
            reportFailure(reportLocation, "cleanup after WebMap stop", aggregate);
        }
    }

    /**
     * Builds locations of the form "journeymap/overlay/native/<processToken>/<n>.png" in the
     * "fake" namespace. In production the token is a random UUID per configuration; for example,
     * generation 7 ends the path with "/7.png".
     */
    private ResourceLocation nextIdentifier()
    {
        long generation = this.configuration.generation.incrementAndGet();
        return JMResourceLocation.fromNamespaceAndPath(
            "fake",
            "journeymap/overlay/native/" + this.configuration.processToken + "/" +
                Long.toUnsignedString(generation) + ".png");
    }

    /**
     * Int-backed ARGB and RGB images are read straight from their backing array. Other types go
     * through getRGB, which returns default ARGB ints. Each pixel becomes 4 big-endian bytes, so a
     * 16x16 image gives 256 ints and 1024 bytes. The put goes through an IntBuffer view, so the
     * returned buffer's position stays 0.
     */
    private static ByteBuffer readPixels(BufferedImage image)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        int type = image.getType();
        int[] pixels;
        if ((type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) &&
            image.getRaster().getDataBuffer() instanceof DataBufferInt)
        {
            pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        }
        else
        {
            pixels = image.getRGB(0, 0, width, height, null, 0, width);
        }

        ByteBuffer buffer = ByteBuffer.allocate(pixels.length * Integer.BYTES);
        buffer.asIntBuffer().put(pixels);
        return buffer;
    }

    /**
     * Copies the remaining bytes through a duplicate, so the caller's buffer position is
     * unchanged. The 16-byte hash is then read as two big-endian longs, high first.
     */
    private static Fingerprint hash(ByteBuffer pixels)
    {
        byte[] pixelBytes = new byte[pixels.remaining()];
        pixels.duplicate().get(pixelBytes);
        HashCode hashCode = NATIVE_IMAGE_HASH.hashBytes(pixelBytes);
        ByteBuffer hashBytes = ByteBuffer.wrap(hashCode.asBytes()).order(ByteOrder.BIG_ENDIAN);
        return new Fingerprint(hashBytes.getLong(), hashBytes.getLong());
    }

    /**
     * ByteBuffer.equals compares only the remaining bytes, so callers pass cleared duplicates to
     * compare the whole contents.
     */
    private static boolean matches(ByteBuffer first, ByteBuffer second)
    {
        return first.equals(second);
    }

    private static void closeCandidateAfterHit(
        BufferedImage candidate,
        SharedOverlayImageLease lease)
    {
        ImageUtil.closeSafely(candidate);
    }

    private static void closeAfterFailure(BufferedImage image, Throwable failure)
    {
        if (image == null)
        {
            return;
        }
        ImageUtil.closeSafely(image);
    }

    /**
     * Reporting must never replace the failure being handled or break the cleanup loops that call
     * it.
     */
    private void reportFailure(ResourceLocation location, String operation, Throwable failure)
    {
        try
        {
            this.configuration.failureReporter.report(location, operation, failure);
        }
        catch (Throwable ignored)
        {
            // Preserve the active failure if diagnostic reporting itself fails.
        }
    }

    /**
     * Returns the exception for the caller to throw, which lets call sites write "throw
     * propagate(x)" as a statement the compiler treats as ending the block. Errors are thrown here
     * directly, and checked throwables are wrapped.
     */
    private static RuntimeException propagate(Throwable failure)
    {
        if (failure instanceof RuntimeException)
        {
            return (RuntimeException) failure;
        }
        if (failure instanceof Error)
        {
            throw (Error) failure;
        }
        return new RuntimeException(failure);
    }

    /**
     * Counts indexed entries only. Entries that left the index but still hold leases or await
     * cleanup are not included.
     */
    int activeEntryCount()
    {
        synchronized (this.lock)
        {
            int count = 0;
            for (Bucket bucket : this.entriesByKey.values())
            {
                count += bucket.entries.size();
            }
            return count;
        }
    }

    /**
     * Sums leases over indexed entries only, so leases still held on failed or unindexed entries
     * are not counted.
     */
    int activeLeaseCount()
    {
        synchronized (this.lock)
        {
            int count = 0;
            for (Bucket bucket : this.entriesByKey.values())
            {
                for (Entry entry : bucket.entries)
                {
                    count += entry.leases;
                }
            }
            return count;
        }
    }

    /**
     * State shared by every lease on one image. leases counts lease holders; pins count short-term
     * readers. indexed means the entry is findable through entriesByKey. cleanupRequested,
     * cleanupScheduled and cleaned move forward in that order. All fields except the two volatile
     * ones are accessed under the manager's lock.
     */
    static final class Entry
    {
        private final ImageKey key;
        private final ResourceLocation location;
        private BufferedImage pixelImage;
        private ByteBuffer pixels;
        private BufferedImage pendingImage;
        private DynamicTexture texture;
        /**
         * Volatile because materializePinned and materializeOnClientThread read it without the
         * lock. Its values are null, MaterializedOverlayImage or FailedMaterialization.
         */
        private volatile Object terminal;
        private volatile boolean publishedForWebMap;
        private int leases;
        private int pins;
        private boolean indexed;
        private boolean cleanupRequested;
        private boolean cleanupScheduled;
        private boolean cleaned;

        private Entry(
            ImageKey key,
            ResourceLocation location,
            BufferedImage image,
            ByteBuffer pixels)
        {
            this.key = key;
            this.location = location;
            this.pixelImage = image;
            this.pixels = pixels;
            this.pendingImage = image;
        }
    }

    /**
     * Buckets entries by image type, size and pixel fingerprint. Equality uses all four fields, so
     * equal keys can still hold different pixels, which search separates.
     */
    private static final class ImageKey
    {
        private final int format;
        private final int width;
        private final int height;
        private final Fingerprint fingerprint;

        private ImageKey(int format, int width, int height, Fingerprint fingerprint)
        {
            this.format = format;
            this.width = width;
            this.height = height;
            this.fingerprint = fingerprint;
        }

        public int format()
        {
            return this.format;
        }

        public int width()
        {
            return this.width;
        }

        public int height()
        {
            return this.height;
        }

        public Fingerprint fingerprint()
        {
            return this.fingerprint;
        }

        @Override
        public boolean equals(Object other)
        {
            if (this == other)
            {
                return true;
            }
            if (!(other instanceof ImageKey))
            {
                return false;
            }
            ImageKey that = (ImageKey) other;
            return this.width == that.width && this.height == that.height &&
                this.format == that.format && Objects.equals(this.fingerprint, that.fingerprint);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(this.format, this.width, this.height, this.fingerprint);
        }

        @Override
        public String toString()
        {
            return "ImageKey[" +
                "format=" + this.format + ", " +
                "width=" + this.width + ", " +
                "height=" + this.height + ", " +
                "fingerprint=" + this.fingerprint + ']';
        }
    }

    /**
     * The two 64-bit halves of the 128-bit pixel hash. It has value equality so it can serve
     * inside ImageKey.
     */
    static final class Fingerprint
    {
        private final long high;
        private final long low;

        Fingerprint(long high, long low)
        {
            this.high = high;
            this.low = low;
        }

        public long high()
        {
            return this.high;
        }

        public long low()
        {
            return this.low;
        }

        @Override
        public boolean equals(Object other)
        {
            if (this == other)
            {
                return true;
            }
            if (!(other instanceof Fingerprint))
            {
                return false;
            }
            Fingerprint that = (Fingerprint) other;
            return this.high == that.high && this.low == that.low;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(this.high, this.low);
        }

        @Override
        public String toString()
        {
            return "Fingerprint[" +
                "high=" + this.high + ", " +
                "low=" + this.low + ']';
        }
    }

    /**
     * Carries either a lease for a matched entry or the bucket and revision observed, which
     * publishIfUnchanged compares against.
     */
    private static final class SearchResult
    {
        private final SharedOverlayImageLease lease;
        private final Bucket bucket;
        private final long revision;

        private SearchResult(SharedOverlayImageLease lease, Bucket bucket, long revision)
        {
            this.lease = lease;
            this.bucket = bucket;
            this.revision = revision;
        }

        public SharedOverlayImageLease lease()
        {
            return this.lease;
        }

        public Bucket bucket()
        {
            return this.bucket;
        }

        public long revision()
        {
            return this.revision;
        }

        @Override
        public boolean equals(Object other)
        {
            if (this == other)
            {
                return true;
            }
            if (!(other instanceof SearchResult))
            {
                return false;
            }
            SearchResult that = (SearchResult) other;
            return this.revision == that.revision && Objects.equals(this.lease, that.lease) &&
                Objects.equals(this.bucket, that.bucket);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(this.lease, this.bucket, this.revision);
        }

        @Override
        public String toString()
        {
            return "SearchResult[" +
                "lease=" + this.lease + ", " +
                "bucket=" + this.bucket + ", " +
                "revision=" + this.revision + ']';
        }
    }

    /**
     * revision increases on every insert and every removal, so any change to the bucket's contents
     * invalidates a snapshot taken by search.
     */
    private static final class Bucket
    {
        private final ArrayList<Entry> entries = new ArrayList<>();
        private long revision;
    }

    /**
     * A terminal state that keeps the first materialization failure so it can be rethrown to every
     * later caller.
     */
    private static final class FailedMaterialization
    {
        private final Throwable failure;

        private FailedMaterialization(Throwable failure)
        {
            this.failure = failure;
        }

        public Throwable failure()
        {
            return this.failure;
        }

        @Override
        public boolean equals(Object other)
        {
            if (this == other)
            {
                return true;
            }
            if (!(other instanceof FailedMaterialization))
            {
                return false;
            }
            FailedMaterialization that = (FailedMaterialization) other;
            return Objects.equals(this.failure, that.failure);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(this.failure);
        }

        @Override
        public String toString()
        {
            return "FailedMaterialization[" +
                "failure=" + this.failure + ']';
        }
    }

    /**
     * Each interface below is one replaceable step held by Configuration. The production wiring
     * supplies the real implementations; another Configuration can pass its own to the
     * package-private constructor.
     */
    interface ImageCopier
    {
        BufferedImage copy(BufferedImage source);
    }

    interface PixelReader
    {
        ByteBuffer pixels(BufferedImage image);
    }

    interface ImageHasher
    {
        Fingerprint hash(ByteBuffer pixels);
    }

    interface PixelComparator
    {
        boolean matches(ByteBuffer first, ByteBuffer second);
    }

    interface TextureFactory
    {
        DynamicTexture create(ResourceLocation location, BufferedImage image);
    }

    interface TextureRegistrar
    {
        void register(ResourceLocation location, DynamicTexture texture);
    }

    interface TextureReleaser
    {
        void release(ResourceLocation location);
    }

    interface FailureReporter
    {
        void report(ResourceLocation location, String operation, Throwable failure);
    }

    /**
     * Bundles every collaborator and the identity inputs (processToken and generation) for one
     * manager. webMapMayBeServing is null when no WebMap integration exists, which turns the
     * publication and sweep paths into no-ops.
     */
    static final class Configuration
    {
        private final ImageCopier copier;
        private final PixelReader pixelReader;
        private final ImageHasher hasher;
        private final PixelComparator comparator;
        private final OverlayTextureDispatcher dispatcher;
        private final TextureFactory textureFactory;
        private final TextureRegistrar registrar;
        private final TextureReleaser releaser;
        private final FailureReporter failureReporter;
        private final String processToken;
        private final AtomicLong generation;
        @Nullable
        private final BooleanSupplier webMapMayBeServing;

        Configuration(
            ImageCopier copier,
            PixelReader pixelReader,
            ImageHasher hasher,
            PixelComparator comparator,
            OverlayTextureDispatcher dispatcher,
            TextureFactory textureFactory,
            TextureRegistrar registrar,
            TextureReleaser releaser,
            FailureReporter failureReporter,
            String processToken,
            AtomicLong generation,
            @Nullable BooleanSupplier webMapMayBeServing)
        {
            this.copier = copier;
            this.pixelReader = pixelReader;
            this.hasher = hasher;
            this.comparator = comparator;
            this.dispatcher = dispatcher;
            this.textureFactory = textureFactory;
            this.registrar = registrar;
            this.releaser = releaser;
            this.failureReporter = failureReporter;
            this.processToken = processToken;
            this.generation = generation;
            this.webMapMayBeServing = webMapMayBeServing;
        }

        private static Configuration production()
        {
            // Wires the static helpers above, Minecraft client calls for registering and releasing
            // by location, and error logging through the Journeymap logger. The WebMap supplier is
            // present only when Services.WEB_MAP_SERVICE was non-null when this ran.
            return new Configuration(
                ImageUtil::copyImage,
                SharedOverlayImageManager::readPixels,
                SharedOverlayImageManager::hash,
                SharedOverlayImageManager::matches,
                OverlayTextureDispatcher.production(),
                (location, image) -> new DynamicTexture(image),
                (location, texture) -> Minecraft.func_71410_x().func_110434_K()
                    .func_110579_a(location, texture),
                location -> Minecraft.func_71410_x().func_110434_K().func_147645_c(location),
                (location, operation, failure) -> Journeymap.getLogger()
                    .error("Failed to {} shared overlay image {}", operation, location, failure),
                UUID.randomUUID().toString(),
                new AtomicLong(),
                Services.WEB_MAP_SERVICE == null
                    ? null
                    : WebMapTextureLifecycleCoordinator.getInstance()::mayBeServing);
        }
    }
}
