// Stand-in for DataFixerUpper (com.mojang.serialization.Codec): real encode/decode, reduced API.
package com.mojang.serialization;

import java.util.*;
import java.util.function.*;

public interface Codec<A> {
    Codec<Integer> INT = num(DynamicOps::createInt, Number::intValue);
    Codec<Float> FLOAT = num(DynamicOps::createFloat, Number::floatValue);
    Codec<Double> DOUBLE = num(DynamicOps::createDouble, Number::doubleValue);
    Codec<String> STRING = of((o, v) -> DataResult.success(o.createString(v)), DynamicOps::getStringValue);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** Stand-in helper: a codec from an encoder and a decoder written against any ops (seen as ops of Object). */
    @SuppressWarnings("unchecked")
    static <A> Codec<A> of(BiFunction<DynamicOps<Object>, A, DataResult<Object>> encoder,
                           BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> o, A v) { return (DataResult<T>) encoder.apply((DynamicOps<Object>) o, v); }
            public <T> DataResult<A> parse(DynamicOps<T> o, T t) { return decoder.apply((DynamicOps<Object>) o, t); }
        };
    }

    private static <A> Codec<A> num(BiFunction<DynamicOps<Object>, A, Object> create, Function<Number, A> read) {
        return of((o, v) -> DataResult.success(create.apply(o, v)), (o, t) -> o.getNumberValue(t).map(read));
    }

    /** All results of f over in, or the first error. */
    private static <E, R> DataResult<List<R>> each(Iterable<E> in, Function<E, DataResult<R>> f) {
        List<R> out = new ArrayList<>();
        for (E e : in) {
            DataResult<R> r = f.apply(e);
            // Stops at the first error with no partial value; DFU list and map codecs keep the
            // good entries as a partial result.
            if (r.isError()) return DataResult.error(r.msg);
            out.add(r.value);
        }
        return DataResult.success(out);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of((o, map) -> {
            DataResult<Object> r = DataResult.success(o.emptyMap());
            for (Map.Entry<K, V> e : map.entrySet()) {
                DataResult<Object> k = keyCodec.encodeStart(o, e.getKey()), v = valueCodec.encodeStart(o, e.getValue());
                r = r.flatMap(m -> k.flatMap(kt -> v.flatMap(vt -> o.mergeToMap(m, kt, vt))));
            }
            return r;
        }, (o, t) -> o.getMapValues(t).flatMap(s -> each(s.toList(), p -> keyCodec.parse(o, p.getFirst())
                .flatMap(k -> valueCodec.parse(o, p.getSecond()).map(v -> Map.entry(k, v))))).map(l -> {
            Map<K, V> map = new LinkedHashMap<>();
            // A repeated key keeps its last value here; DFU fails with a duplicate-key error.
            l.forEach(e -> map.put(e.getKey(), e.getValue()));
            return map;
        }));
    }

    default Codec<List<A>> listOf() {
        return of((o, l) -> each(l, a -> encodeStart(o, a)).map(r -> o.createList(r.stream())),
                (o, t) -> o.getStream(t).flatMap(s -> each(s.toList(), e -> parse(o, e))));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return of((o, s) -> encodeStart(o, from.apply(s)), (o, t) -> parse(o, t).flatMap(a -> to.apply(a).<S>map(x -> x)));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }
}
