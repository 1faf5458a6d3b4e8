/*
 * Pairs a region with one map type to name a single region image. Both parts count in equality, so
 * a region's day and night images, or two underground slices, are separate keys.
 */
package journeymap.client.model.region;

import java.util.Objects;

import journeymap.client.model.map.MapType;

/**
 * A region's image for one map type, as a cache key.
 */
public final class RegionKey {
    public final RegionCoord coord;
    public final MapType mapType;

    public RegionKey(RegionCoord coord, MapType mapType) {
        this.coord = coord;
        this.mapType = mapType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RegionKey)) return false;
        RegionKey other = (RegionKey) o;
        // Dereferences coord and mapType, so a key built with either one null throws here.
        return coord.equals(other.coord) && mapType.equals(other.mapType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(coord, mapType);
    }

    @Override
    public String toString() {
        return "RegionKey[" + coord + ", " + mapType + "]";
    }
}
