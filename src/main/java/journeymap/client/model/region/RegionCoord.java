/*
 * Names one 32×32-chunk region by the mod's world folder, region x, region z and dimension, and
 * compares by all four, so it can key maps and caches; RegionImageSet.Key and RegionKey both wrap
 * it.
 */
package journeymap.client.model.region;

import java.io.File;
import java.util.Objects;

/**
 * A region of a world's dimension: 32×32 chunks, 512×512 blocks. A value: equal fields are equal
 * regions.
 */
public final class RegionCoord {
    /** The mod's folder for the world. */
    public final File worldDir;
    public final int regionX;
    public final int regionZ;
    public final int dimension;

    public RegionCoord(File worldDir, int regionX, int regionZ, int dimension) {
        this.worldDir = worldDir;
        this.regionX = regionX;
        this.regionZ = regionZ;
        this.dimension = dimension;
    }

    /** The region holding the chunk. */
    public static RegionCoord fromChunkPos(File worldDir, int dimension, int chunkX, int chunkZ) {
        // The arithmetic shift rounds down: chunk 40 gives region 1, chunk -1 gives region -1
        // rather than 0, and chunk -33 gives -2.
        return new RegionCoord(worldDir, chunkX >> 5, chunkZ >> 5, dimension);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RegionCoord)) return false;
        RegionCoord other = (RegionCoord) o;
        // Two regions with the same numbers in different world folders differ. Objects.equals lets
        // a null folder equal only another null.
        return regionX == other.regionX && regionZ == other.regionZ && dimension == other.dimension
                && Objects.equals(worldDir, other.worldDir);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal regions always hash alike.
        return Objects.hash(worldDir, regionX, regionZ, dimension);
    }

    @Override
    public String toString() {
        return "RegionCoord[" + regionX + "," + regionZ + " DIM" + dimension + "]";
    }
}
