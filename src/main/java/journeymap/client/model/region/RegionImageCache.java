package journeymap.client.model.region;

import journeymap.client.data.DataCache;

/**
 * The region images held in memory.
 */
public enum RegionImageCache {
    INSTANCE;

    /**
     * Drops every region image held in memory, unsaved changes too, and the LOD tiles made from
     * them, so the images are read from disk again.
     */
    public void clear() {
        for (RegionImageSet set : DataCache.INSTANCE.getRegionImageSets().asMap().values()) {
            // Sets are cleared before the cache forgets them, so an ImageHolder still referenced
            // elsewhere drops its image too.
            set.clear();
        }
        DataCache.INSTANCE.getRegionImageSets().invalidateAll();
        LodRegionCache.INSTANCE.clear();
    }
}
