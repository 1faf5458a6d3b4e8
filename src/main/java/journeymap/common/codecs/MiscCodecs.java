package journeymap.common.codecs;

import info.journeymap.shaded.com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Codecs for plain collections that the waypoint codecs and the saved data share.
 */
public class MiscCodecs {

    /**
     * A sorted set stored as a list; duplicates in the stored list collapse on decode.
     */
    public static <T> Codec<TreeSet<T>> treeSetCodec(Codec<T> elementCodec) {
        // TreeSet::new orders the elements by their natural order, so T must be Comparable.
        // Encoding writes them in that sorted order.
        return elementCodec.listOf().xmap(TreeSet::new, ArrayList::new);
    }

    /**
     * A map stored as a compound of entries. Decoding always yields a fresh HashMap, so callers may
     * put into and remove from the result.
     */
    public static <K, V> Codec<Map<K, V>> mutableMapCodec(Codec<K> keyCodec, Codec<V> valueCodec) {
        // Encoding passes the map through unchanged; only decoding copies it.
        return Codec.unboundedMap(keyCodec, valueCodec).xmap(HashMap::new, map -> map);
    }
}
