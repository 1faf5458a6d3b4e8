// Stand-in for the codec library that the mod shades under info.journeymap.shaded (no registry serves it).
package info.journeymap.shaded.com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * How to build and read values of one data format T (JSON elements, NBT tags, ...).
 * The readers must fail on values of another kind: getStringValue on a number, getNumberValue on
 * a string, getStream/getMapValues on anything that is not a list/map.
 */
public interface DynamicOps<T> {
    /** The "no value" of this format. */
    T empty();

    T createString(String value);

    /** A number, keeping its boxed type (Byte, Integer, Double, ...) where the format can. */
    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    /** Formats without a boolean type store it as the byte 1 or 0. */
    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    /** A list of the given elements, in order. */
    T createList(Stream<T> values);

    /** A map of the given entries, in iteration order. */
    T createMap(Map<T, T> map);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    /** Formats without a boolean type read any non-zero number as true. */
    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map, in its order; entries holding {@link #empty()} are left out. */
    DataResult<Map<T, T>> getMapValues(T input);

    /**
     * Rebuilds input in another format. This default tries map, list, number, then string, and
     * gives outOps.empty() for anything else; a format that can tell its kinds apart directly
     * (booleans, typed numbers, arrays) should override it.
     */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        // The library declares convertTo with no default, so each format supplies its own; this
        // map, list, number, string fallback exists only here.
        DataResult<Map<T, T>> map = getMapValues(input);
        if (map.isSuccess()) {
            Map<U, U> converted = new LinkedHashMap<>();
            map.getOrThrow().forEach((k, v) -> converted.put(convertTo(outOps, k), convertTo(outOps, v)));
            return outOps.createMap(converted);
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            return outOps.createList(list.getOrThrow().map(e -> convertTo(outOps, e)));
        }
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            return outOps.createNumeric(number.getOrThrow());
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return outOps.createString(string.getOrThrow());
        }
        return outOps.empty();
    }
}
