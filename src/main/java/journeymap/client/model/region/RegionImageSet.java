package journeymap.client.model.region;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import journeymap.client.model.map.MapType;

/**
 * The images of one region, one per map type.
 */
public class RegionImageSet {
    private final Key key;
    private final Map<MapType, ImageHolder> holders = new ConcurrentHashMap<>();

    public RegionImageSet(Key key) {
        this.key = key;
    }

    /** The map type's image holder, or null when none has been made. */
    public ImageHolder getExistingHolder(MapType mapType) {
        return holders.get(mapType);
    }

    /** The map type's image holder, made when there is none (its image read from the saved file). */
    public ImageHolder getHolder(MapType mapType) {
        // computeIfAbsent makes one holder per map type even with concurrent callers. The file is
        // read only when the image is first asked for.
        return holders.computeIfAbsent(mapType, type -> new ImageHolder(key.coord, type));
    }

    /** Writes the images that are dirty. */
    public void writeToDisk() {
        for (ImageHolder holder : holders.values()) {
            // false: clean images are not written.
            holder.writeToDisk(false);
        }
    }

    /** Drops every image (unsaved changes too). */
    public void clear() {
        // Holders are cleared before removal, so one still referenced elsewhere drops its image.
        holders.values().forEach(ImageHolder::clear);
        holders.clear();
    }

    @Override
    public String toString() {
        return "RegionImageSet[" + key.coord + "]";
    }

    /**
     * Cache key of a region's image set.
     */
    public static final class Key {
        private final RegionCoord coord;

        private Key(RegionCoord coord) {
            this.coord = coord;
        }

        public static Key from(RegionCoord coord) {
            return new Key(coord);
        }

        @Override
        public boolean equals(Object o) {
            // Equal by region alone, since the set covers every map type.
            return o instanceof Key && coord.equals(((Key) o).coord);
        }

        @Override
        public int hashCode() {
            return coord.hashCode();
        }
    }
}
