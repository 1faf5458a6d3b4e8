package journeymap.client.model.map;

import java.util.Objects;

/**
 * What a map shows: a kind of map (day, night, underground...), for the underground map its
 * vertical slice (slice n covers y 16n to 16n+15), and the dimension. A value: equal fields are
 * equal map types.
 */
public final class MapType {
    public enum Name {
        day,
        night,
        underground,
        topo,
        biome,
        none
    }

    public final Name name;
    /** The slice of an underground map; null for the others. */
    public final Integer vSlice;
    public final int dimension;

    /**
     * vSlice is dropped for every map but underground, so a stray slice on another kind still
     * gives an equal map type and the same key.
     */
    private MapType(Name name, Integer vSlice, int dimension) {
        this.name = name;
        // Only the underground map has slices.
        this.vSlice = name == Name.underground ? vSlice : null;
        this.dimension = dimension;
    }

    public static MapType from(Name name, Integer vSlice, int dimension) {
        return new MapType(name, vSlice, dimension);
    }

    public boolean isUnderground() {
        return name == Name.underground;
    }

    /**
     * The folder name of the map's region images below the dimension's folder: the slice number
     * for an underground map, the map's name for the others.
     */
    public String toDirName() {
        // An underground map without a slice falls back to "underground". Slice 3 gives folder
        // "3", which covers y 48..63.
        return isUnderground() && vSlice != null ? String.valueOf(vSlice) : name.name();
    }

    /** A key naming this map type in caches: dimension, name and slice. */
    public String toCacheKey() {
        // Dimension 0, underground slice 3 gives "0:underground:3"; day in dimension -1 gives
        // "-1:day".
        return dimension + ":" + name + (vSlice == null ? "" : ":" + vSlice);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapType)) return false;
        MapType other = (MapType) o;
        return dimension == other.dimension && name == other.name && Objects.equals(vSlice, other.vSlice);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, as hash keys need.
        return Objects.hash(name, vSlice, dimension);
    }

    @Override
    public String toString() {
        return "MapType[" + toCacheKey() + "]";
    }
}
