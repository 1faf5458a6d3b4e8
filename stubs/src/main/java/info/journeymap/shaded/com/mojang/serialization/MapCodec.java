// Stand-in for the codec library that the mod shades under info.journeymap.shaded (no registry serves it).
package info.journeymap.shaded.com.mojang.serialization;

import info.journeymap.shaded.com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Reads and writes a value as some entries of a map (keyed by name) rather than as a whole
 * value, so several of them can share one map, as the fields of a record do.
 */
public abstract class MapCodec<A> {
    /** Reads this codec's entries from the map of a decoded value. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Adds this codec's entries for input to out; the result is out, or an error. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    /** The whole-value codec: a map holding just these entries. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                if (input == null) {
                    return DataResult.error(() -> "No value to encode");
                }
                return self.encode(input, ops, new LinkedHashMap<>()).map(fields -> {
                    Map<T, T> map = new LinkedHashMap<>();
                    fields.forEach((k, v) -> map.put(ops.createString(k), v));
                    return ops.createMap(map);
                });
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(map -> {
                    Map<String, T> fields = new LinkedHashMap<>();
                    for (Map.Entry<T, T> e : map.entrySet()) {
                        DataResult<String> key = ops.getStringValue(e.getKey());
                        // Any map key that is not a string fails the whole parse here; the
                        // library's map codec does not check keys and only looks up the names its
                        // fields ask for.
                        if (!key.isSuccess()) {
                            return DataResult.error(() -> "Map key is not a string: " + e.getKey());
                        }
                        fields.put(key.getOrThrow(), e.getValue());
                    }
                    return self.decode(ops, fields);
                });
            }

            @Override
            public String toString() {
                return self.toString();
            }
        };
    }

    /** This value as one entry (a nested map) of another map. */
    public MapCodec<A> fieldOf(String name) {
        return codec().fieldOf(name);
    }

    /** Binds these entries to a record's getter, for RecordCodecBuilder's instance.group(...). */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> out) {
                return self.encode(from.apply(input), ops, out);
            }

            @Override
            public String toString() {
                return self.toString();
            }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in map");
                }
                return codec.parse(ops, value).mapError(m -> name + ": " + m);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                if (input == null) {
                    return DataResult.error(() -> "No value for field " + name, out);
                }
                DataResult<T> value = codec.encodeStart(ops, input);
                value.resultOrPartial(m -> { }).ifPresent(v -> out.put(name, v));
                return value.map(v -> out).mapError(m -> name + ": " + m);
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + codec + "]";
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                DataResult<A> result = codec.parse(ops, value);
                Optional<A> decoded = result.resultOrPartial(m -> { });
                return result.isSuccess() ? DataResult.success(decoded)
                        : DataResult.error(() -> name + ": " + result.error().get().message(), decoded);
            }

            @Override
            @SuppressWarnings("OptionalAssignedToNull")
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                if (input == null || input.isEmpty()) {
                    return DataResult.success(out);
                }
                return field(name, codec).encode(input.get(), ops, out);
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + codec + "]";
            }
        };
    }
}
