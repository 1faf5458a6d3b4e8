// Stand-in for the codec library that the mod shades under info.journeymap.shaded (no registry serves it).
package info.journeymap.shaded.com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * The outcome of an encode or decode: a value, or an error message that may still carry a
 * partial value (what could be recovered despite the error).
 */
public final class DataResult<R> {
    /**
     * Carries no Lifecycle, which the library's results do alongside the value.
     */
    private final R value;
    private final boolean hasValue;
    private final Supplier<String> message;

    private DataResult(R value, boolean hasValue, Supplier<String> message) {
        this.value = value;
        this.hasValue = hasValue;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, true, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, false, message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partialValue) {
        return new DataResult<>(partialValue, true, message);
    }

    public boolean isSuccess() {
        return message == null;
    }

    /** The value, empty on any error (even one with a partial value). */
    public Optional<R> result() {
        return message == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return message == null ? Optional.empty()
                : Optional.of(new Error<>(message.get(), hasValue ? Optional.ofNullable(value) : Optional.empty()));
    }

    /** The value, or on error the partial value if any; the error message goes to onError. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (message != null) {
            onError.accept(message.get());
        }
        return hasValue ? Optional.ofNullable(value) : Optional.empty();
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exceptionFactory) throws E {
        if (message != null) {
            throw exceptionFactory.apply(message.get());
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return new DataResult<>(hasValue ? function.apply(value) : null, hasValue, message);
    }

    /** Chains another step; error messages of both steps are joined with "; ". */
    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
        if (!hasValue) {
            return new DataResult<>(null, false, message);
        }
        DataResult<T> next = function.apply(value);
        if (message == null) {
            return next;
        }
        Supplier<String> joined = next.message == null ? message : () -> message.get() + "; " + next.message.get();
        return new DataResult<>(next.value, next.hasValue, joined);
    }

    /** Rewrites the error message (e.g. to say which field failed); a success is unchanged. */
    public DataResult<R> mapError(UnaryOperator<String> function) {
        return message == null ? this : new DataResult<>(value, hasValue, () -> function.apply(message.get()));
    }

    @Override
    public String toString() {
        return message == null ? "DataResult[" + value + "]"
                : "DataResult.Error[" + message.get() + (hasValue ? ", partial " + value : "") + "]";
    }

    /** The error side of a result: its message and whatever partial value was recovered. */
    public static final class Error<R> {
        private final String message;
        private final Optional<R> partialValue;

        Error(String message, Optional<R> partialValue) {
            this.message = message;
            this.partialValue = partialValue;
        }

        public String message() {
            return message;
        }

        public Optional<R> partialValue() {
            return partialValue;
        }

        @Override
        public String toString() {
            return "DataResult.Error[" + message + "]";
        }
    }
}
