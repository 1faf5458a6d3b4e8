package journeymap.client.model.region;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import journeymap.client.model.map.MapType;
import journeymap.common.Journeymap;

import org.apache.logging.log4j.Logger;

/**
 * Registry managing one {@link LodChainStore} instance per {@link MapType} per LOD level.
 *
 * <p>Also maintains the filename index per {@link MapType} so that callers can answer
 * "which filenames are known to exist?" without stat()-ing the filesystem.
 *
 * <p>Thread safety: all maps use {@link ConcurrentHashMap}. Filename sets are
 * backed by a {@link ConcurrentHashMap} via {@link Collections#newSetFromMap}.
 *
 * <h3>Bootstrap</h3>
 * Call {@link #bootstrap} to populate the filename index from a directory listing.
 * After that, use {@link #registerRegion} when new tiles are rendered and
 * {@link #invalidate} when tiles are deleted.
 */
public enum LodChainRegistry {

    /** Singleton instance. */
    INSTANCE;

    private static final Logger logger = Journeymap.getLogger();

    /** LodChainStore keyed by composite {@link #storeKey(MapType, int)}. */
    private final ConcurrentHashMap<String, LodChainStore> stores = new ConcurrentHashMap<>();

    /**
     * Per-{@link MapType} filename index. Keyed by {@link MapType#toCacheKey()}.
     * The set contains filenames (not full paths) that are expected to exist
     * (or have existed) in the chain's cache directory.
     */
    private final ConcurrentHashMap<String, Set<String>> knownFilenames = new ConcurrentHashMap<>();

    /** Per-region mutation epoch for chain-owned region writes/deletes. */
    private final ConcurrentHashMap<String, AtomicLong> regionEpochs = new ConcurrentHashMap<>();

    /**
     * Map types for which a disk listing has been performed (regardless of whether
     * any files were found).
     * Accessed concurrently via {@link ConcurrentHashMap#newKeySet()}.
     */
    private final Set<String> diskListed = ConcurrentHashMap.newKeySet();

    /**
     * Per-region mutation locks used to serialize chain invalidation with any wrapper using the
     * same region identity.
     */
    private final ConcurrentHashMap<String, Object> regionMutationLocks = new ConcurrentHashMap<>();

    /**
     * Get the initialized {@link LodChainStore} for the given map type and LOD level.
     *
     * @param mapType  the map type
     * @param lodLevel LOD level
     * @param cacheDir the map-type cache directory
     * @return the store, already opened
     */
    public LodChainStore getOrOpen(MapType mapType, int lodLevel, File cacheDir) {
        String key = storeKey(mapType, lodLevel);
        // computeIfAbsent opens a store once per key; concurrent callers for the same type and
        // level get the same opened instance, and cacheDir from later calls is ignored.
        return stores.computeIfAbsent(key, k -> {
            LodChainStore store = new LodChainStore(cacheDir, lodLevel);
            store.open();
            return store;
        });
    }

    /** Returns the current invalidation epoch for the region. */
    public long getRegionEpoch(MapType mapType, int regionX, int regionZ) {
        AtomicLong epoch = regionEpochs.get(regionKey(mapType, regionX, regionZ));
        return epoch == null ? 0L : epoch.get();
    }

    /**
     * Runs chain-owned mutation work only if the epoch still matches. Invalidation increments the
     * epoch under the same lock, so beginning a new invalidation cancels older in-flight work.
     */
    public boolean runIfRegionEpochCurrent(MapType mapType, int regionX, int regionZ, long expectedEpoch, Runnable action) {
        String key = regionKey(mapType, regionX, regionZ);
        // A lock is created per region and never removed except by clear(), so two callers for the
        // same region always meet on one object.
        Object lock = regionMutationLocks.computeIfAbsent(key, ignored -> new Object());
        synchronized (lock) {
            // A region never invalidated reads as epoch 0, so callers that captured 0 still run
            // until the first invalidate.
            if (getRegionEpoch(mapType, regionX, regionZ) != expectedEpoch) {
                return false;
            }
            action.run();
            return true;
        }
    }

    /**
     * Bootstrap the filename index for a map type from a pre-computed filename set.
     * If already bootstrapped, the filenames are union-merged.
     *
     * @param mapType   the map type
     * @param filenames initial set of filenames (e.g. {@code "0,0.png"})
     */
    public void bootstrap(MapType mapType, Set<String> filenames) {
        String key = mapType.toCacheKey();
        // Repeat bootstrap calls merge into the same set rather than replacing it, so regions
        // registered in between are kept.
        Set<String> existing = knownFilenames.computeIfAbsent(key, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
        if (filenames != null) {
            existing.addAll(filenames);
        }
        // Marked as listed even when filenames is null or empty, so isBootstrapped turns true
        // after any call.
        diskListed.add(key);
    }

    /**
     * Return an unmodifiable view of the known filenames for the given map type.
     *
     * @param mapType the map type
     * @return set of known filenames, empty if never bootstrapped
     */
    public Set<String> getKnownFilenames(MapType mapType) {
        Set<String> set = knownFilenames.get(mapType.toCacheKey());
        // The view reflects later additions, since it wraps the live concurrent set.
        return set != null ? Collections.unmodifiableSet(set) : Collections.emptySet();
    }

    /**
     * Returns true if a directory listing has been performed for this map type.
     * Once bootstrapped (even with zero files), callers should not re-bootstrap;
     * use {@link #registerRegion} to add newly-rendered tiles to the index instead.
     *
     * @param mapType the map type
     * @return true if bootstrap has been called at least once for this map type
     */
    public boolean isBootstrapped(MapType mapType) {
        return diskListed.contains(mapType.toCacheKey());
    }

    /**
     * Record that a tile has been rendered and written for this region coordinate.
     * Has no effect if the map type has not been bootstrapped.
     *
     * @param mapType the map type
     * @param regionX region X
     * @param regionZ region Z
     */
    public void registerRegion(MapType mapType, int regionX, int regionZ) {
        Set<String> filenames = knownFilenames.get(mapType.toCacheKey());
        if (filenames != null) {
            // Names follow the "x,z.png" form, e.g. region (-2, 5) gives "-2,5.png"; adds before
            // bootstrap are dropped because no set exists yet.
            filenames.add(regionX + "," + regionZ + ".png");
        }
    }

    /**
     * Invalidate a specific region in every LOD chain level and advance its mutation epoch.
     * Levels whose store is not open are only opened if their chain files exist.
     *
     * @param mapType  the map type
     * @param regionX  region X
     * @param regionZ  region Z
     * @param cacheDir the map-type cache directory
     */
    public void invalidate(MapType mapType, int regionX, int regionZ, File cacheDir) {
        String regionKey = regionKey(mapType, regionX, regionZ);
        // The lock object is shared with runIfRegionEpochCurrent through the same region key;
        // holding it makes the epoch bump and every level's invalidation one step for any
        // epoch-checked action.
        Object lock = regionMutationLocks.computeIfAbsent(regionKey, ignored -> new Object());
        synchronized (lock) {
            // The epoch moves before any store is touched, so a runIfRegionEpochCurrent holding an
            // older epoch fails once it gets the lock, and cannot rewrite data this loop is
            // clearing.
            regionEpochs.computeIfAbsent(regionKey, ignored -> new AtomicLong()).incrementAndGet();
            // Levels 1 through 7 are covered; a level with no open store and no chain files on
            // disk is skipped rather than created empty.
            for (int lod = 1; lod <= 7; lod++) {
                LodChainStore store = stores.get(storeKey(mapType, lod));
                if (store == null) {
                    if (!LodChainStore.chainFilesExist(cacheDir, lod)) {
                        continue;
                    }
                    // getOrOpen is reentrant here: computeIfAbsent on stores is a different map
                    // from the locks, so opening under the region lock is allowed.
                    store = getOrOpen(mapType, lod, cacheDir);
                }
                store.invalidate(regionX, regionZ);
            }
        }
    }

    /** Close all open stores. */
    public void closeAllStores() {
        for (LodChainStore store : stores.values()) {
            try {
                store.close();
            } catch (Exception e) {
                // Closing continues past a failing store so one error does not leave the rest
                // open.
                logger.warn("LodChainRegistry: error closing store: {}", e.getMessage());
            }
        }
        // Stores are cleared after closing, so the next getOrOpen opens a fresh store.
        stores.clear();
    }

    /** Close all stores and clear all indexes. */
    public void clear() {
        closeAllStores();
        knownFilenames.clear();
        diskListed.clear();
        // Resetting epochs to 0 lets work captured before clear() pass the epoch check again if it
        // captured 0.
        regionEpochs.clear();
        regionMutationLocks.clear();
    }

    private static String storeKey(MapType mapType, int lodLevel) {
        return mapType.toCacheKey() + ":" + lodLevel;
    }

    private static String regionKey(MapType mapType, int regionX, int regionZ) {
        // The "type:x,z" key shape differs from storeKey's "type:lod" by the comma, keeping the
        // two key spaces apart.
        return mapType.toCacheKey() + ":" + regionX + "," + regionZ;
    }
}
