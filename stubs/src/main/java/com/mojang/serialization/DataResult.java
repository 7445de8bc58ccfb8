// Stand-in for DataFixerUpper (com.mojang.serialization.DataResult).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.*;

public final class DataResult<R> {
    final R value;
    final Supplier<String> msg;

    private DataResult(R value, Supplier<String> msg) { this.value = value; this.msg = msg; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }
    public Optional<R> result() { return msg == null ? Optional.ofNullable(value) : Optional.empty(); }
    public boolean isError() { return msg != null; }

    public <S> DataResult<S> map(Function<? super R, ? extends S> f) {
        return msg == null ? success(f.apply(value)) : error(msg);
    }

    public <S> DataResult<S> flatMap(Function<? super R, ? extends DataResult<S>> f) {
        return msg == null ? f.apply(value) : error(msg);
    }

    public R getOrThrow() {
        if (msg != null) throw new IllegalStateException(msg.get());
        return value;
    }

    /**
     * Errors here carry no partial value, so this gives empty; DataFixerUpper's returns an error's
     * partial result when it has one.
     */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (msg != null) onError.accept(msg.get());
        return result();
    }

    @Override public String toString() { return msg == null ? "Success[" + value + "]" : "Error[" + msg.get() + "]"; }
}
