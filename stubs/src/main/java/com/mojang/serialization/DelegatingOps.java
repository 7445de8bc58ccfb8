// Stand-in for DataFixerUpper (com.mojang.serialization.DelegatingOps).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.*;

public abstract class DelegatingOps<T> implements DynamicOps<T> {
    protected final DynamicOps<T> delegate;

    protected DelegatingOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public T empty() { return delegate.empty(); }
    public T createNumeric(Number n) { return delegate.createNumeric(n); }
    public T createInt(int i) { return delegate.createInt(i); }
    public T createFloat(float f) { return delegate.createFloat(f); }
    public T createDouble(double d) { return delegate.createDouble(d); }
    public T createString(String s) { return delegate.createString(s); }
    public DataResult<Number> getNumberValue(T t) { return delegate.getNumberValue(t); }
    public DataResult<String> getStringValue(T t) { return delegate.getStringValue(t); }
    public T createList(Stream<T> s) { return delegate.createList(s); }
    public DataResult<Stream<T>> getStream(T t) { return delegate.getStream(t); }
    public T createMap(Stream<Pair<T, T>> s) { return delegate.createMap(s); }
    public DataResult<Stream<Pair<T, T>>> getMapValues(T t) { return delegate.getMapValues(t); }
    public T createIntList(IntStream s) { return delegate.createIntList(s); }
    public DataResult<IntStream> getIntStream(T t) { return delegate.getIntStream(t); }
    public T emptyMap() { return delegate.emptyMap(); }
    public DataResult<T> mergeToMap(T map, T k, T v) { return delegate.mergeToMap(map, k, v); }
    public <U> U convertTo(DynamicOps<U> out, T t) { return delegate.convertTo(out, t); }
}
