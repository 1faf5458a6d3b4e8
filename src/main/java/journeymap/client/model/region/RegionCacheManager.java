/*
 * Builds a Guava loading cache of region holders keyed by region, where a miss creates a fresh
 * holder and an entry left unread for the age limit is evicted. On any removal, the holder first
 * gets a chance to write its image and is then cleared, so eviction persists pending work before
 * the holder is let go. The caller supplies the builder, so any size limit or reference strength
 * it set stays in force alongside the expiry, listener and loader added here.
 */
package journeymap.client.model.region;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;

import journeymap.common.Journeymap;

public class RegionCacheManager {
    /**
     * Idle time in seconds before an unread entry expires; each read of an entry restarts its
     * clock.
     */
    public final long textureCacheAgeSecs = 30;

    public LoadingCache<RegionKey, RegionHolder> initRegionHoldersCache(CacheBuilder<Object, Object> builder) {
        return builder
                .expireAfterAccess(textureCacheAgeSecs, TimeUnit.SECONDS)
                .removalListener(new RemovalListener<RegionKey, RegionHolder>() {
                    @Override
                    @ParametersAreNonnullByDefault
                    public void onRemoval(final RemovalNotification<RegionKey, RegionHolder> notification) {
                        RegionHolder regionHolder = notification.getValue();
                        // Guava hands over a null value when the entry was already collected, for
                        // example under weak or soft values set on the passed builder.
                        if (regionHolder != null) {
                            int written = regionHolder.writeImage(false);
                            if(written > 0) {
                                // A positive count means something reached disk; the level check
                                // avoids building the message string when debug logging is off.
                                if (Journeymap.getLogger().isDebugEnabled())
                                    Journeymap.getLogger().debug("Wrote to disk before removal from cache: " + regionHolder);
                            }
                            // Clearing runs whether or not anything was written, so every non-null
                            // removed holder is released.
                            regionHolder.clear();
                        }
                    }
                })
                .build(new CacheLoader<RegionKey, RegionHolder>() {
                    @Override
                    @ParametersAreNonnullByDefault
                    public RegionHolder load(RegionKey key) {
                        // Runs on each cache miss, so a get never returns null; the new holder is
                        // stored under the key and its idle timer starts.
                        return new RegionHolder(key);
                    }
                });
    }
}
