// Stand-in for the codec library that the mod shades under info.journeymap.shaded (no registry serves it).
package info.journeymap.shaded.com.mojang.serialization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Turns values of type A into data of any format (through its DynamicOps) and back. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = primitive("String", DynamicOps::createString, DynamicOps::getStringValue);
    Codec<Boolean> BOOL = primitive("Boolean", DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<Integer> INT = primitive("Integer", DynamicOps::createInt,
            (ops, input) -> ops.getNumberValue(input).map(Number::intValue));
    Codec<Long> LONG = primitive("Long", DynamicOps::createLong,
            (ops, input) -> ops.getNumberValue(input).map(Number::longValue));
    Codec<Float> FLOAT = primitive("Float", DynamicOps::createFloat,
            (ops, input) -> ops.getNumberValue(input).map(Number::floatValue));
    Codec<Double> DOUBLE = primitive("Double", DynamicOps::createDouble,
            (ops, input) -> ops.getNumberValue(input).map(Number::doubleValue));

    /** Keeps the raw value as it is; encoding converts it into the target format. */
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Dynamic<?> input) {
            return input == null ? DataResult.error(() -> "No value to pass through")
                    : DataResult.success(input.convert(ops).getValue());
        }

        @Override
        public <T> DataResult<Dynamic<?>> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(new Dynamic<>(ops, input));
        }
    };

    /** A required map entry; decoding fails when the key is absent. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    /** An entry that may be absent; an empty Optional is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    /** An entry that decodes to defaultValue when absent; a value equal to it (or null) is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(
                o -> o.orElse(defaultValue),
                a -> a == null || a.equals(defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, DataResult<S>> to, Function<? super S, DataResult<A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return from.apply(input).flatMap(a -> self.encodeStart(ops, a));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(to);
            }
        };
    }

    /** A list of A; failing elements are reported and left out of the partial value. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                if (input == null) {
                    return DataResult.error(() -> "No list to encode");
                }
                List<String> errors = new ArrayList<>();
                List<T> out = new ArrayList<>(input.size());
                for (A a : input) {
                    element.encodeStart(ops, a).resultOrPartial(errors::add).ifPresent(out::add);
                }
                return done(errors, ops.createList(out.stream()));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<String> errors = new ArrayList<>();
                    List<A> out = new ArrayList<>();
                    for (Iterator<T> it = stream.iterator(); it.hasNext(); ) {
                        element.parse(ops, it.next()).resultOrPartial(errors::add).ifPresent(out::add);
                    }
                    return done(errors, out);
                });
            }
        };
    }

    /** A map with any keys the format allows (strings for JSON and NBT), decoded in stored order. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                if (input == null) {
                    return DataResult.error(() -> "No map to encode");
                }
                List<String> errors = new ArrayList<>();
                Map<T, T> out = new LinkedHashMap<>();
                input.forEach((k, v) -> keyCodec.encodeStart(ops, k).resultOrPartial(errors::add).ifPresent(
                        key -> valueCodec.encodeStart(ops, v).resultOrPartial(m -> errors.add("Entry " + k + ": " + m))
                                .ifPresent(value -> out.put(key, value))));
                return done(errors, ops.createMap(out));
            }

            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(map -> {
                    List<String> errors = new ArrayList<>();
                    Map<K, V> out = new LinkedHashMap<>();
                    map.forEach((k, v) -> keyCodec.parse(ops, k).resultOrPartial(errors::add).ifPresent(
                            key -> valueCodec.parse(ops, v).resultOrPartial(m -> errors.add("Entry " + key + ": " + m))
                                    .ifPresent(value -> out.put(key, value))));
                    return done(errors, out);
                });
            }
        };
    }

    private static <R> DataResult<R> done(List<String> errors, R value) {
        return errors.isEmpty() ? DataResult.success(value) : DataResult.error(() -> String.join("; ", errors), value);
    }

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(String name, BiFunction<DynamicOps<Object>, A, Object> create,
                                          BiFunction<DynamicOps<Object>, Object, DataResult<A>> read) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                // A null input gives an error result here; the library's numeric and boolean
                // codecs unbox the value and throw a NullPointerException instead.
                return input == null ? DataResult.error(() -> "No " + name + " value to encode")
                        : DataResult.success((T) create.apply((DynamicOps<Object>) ops, input));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return read.apply((DynamicOps<Object>) ops, input);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
