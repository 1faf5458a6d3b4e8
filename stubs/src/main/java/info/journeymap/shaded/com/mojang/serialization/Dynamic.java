// Stand-in for the codec library that the mod shades under info.journeymap.shaded (no registry serves it).
package info.journeymap.shaded.com.mojang.serialization;

/** A raw value together with the ops of the format it is in. */
public final class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    /** The same data in the format of outOps (this value itself if the ops are the same). */
    @SuppressWarnings("unchecked")
    public <R> Dynamic<R> convert(DynamicOps<R> outOps) {
        if (outOps == ops) {
            return (Dynamic<R>) this;
        }
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dynamic<?> other && ops == other.ops && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return ops.hashCode() * 31 + value.hashCode();
    }

    @Override
    public String toString() {
        return "Dynamic[" + value + "]";
    }
}
