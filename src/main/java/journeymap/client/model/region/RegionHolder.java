package journeymap.client.model.region;

import journeymap.client.data.DataCache;

/**
 * Handle on the image of one region for one map type, kept in {@link DataCache}'s region image
 * sets.
 */
public class RegionHolder {
    /**
     * Only the key is held. The image is looked up each time, so this never keeps one in memory.
     */
    private final RegionKey key;

    public RegionHolder(RegionKey key) {
        this.key = key;
    }

    /**
     * Writes the image to disk when it is dirty (or when force is set and it has one).
     *
     * @return the number of images written, 0 or 1
     */
    public int writeImage(boolean force) {
        ImageHolder holder = getImageHolder();
        return holder != null && holder.writeToDisk(force) ? 1 : 0;
    }

    /** Drops the image from memory. */
    public void clear() {
        ImageHolder holder = getImageHolder();
        if (holder != null) {
            holder.clear();
        }
    }

    private ImageHolder getImageHolder() {
        // Only existing holders are used. An unknown set or map type gives null, nothing is made
        // or read, and writeImage returns 0.
        RegionImageSet set = DataCache.INSTANCE.getRegionImageSets().getIfPresent(RegionImageSet.Key.from(key.coord));
        return set == null ? null : set.getExistingHolder(key.mapType);
    }

    @Override
    public String toString() {
        return "RegionHolder[" + key + "]";
    }
}
