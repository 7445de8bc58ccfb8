// Stand-in for DataFixerUpper (com.mojang.serialization.DynamicOps).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.*;

public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number n);
    T createInt(int i);
    T createFloat(float f);
    T createDouble(double d);
    T createString(String s);
    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    T createList(Stream<T> elements);
    DataResult<Stream<T>> getStream(T input);
    T createMap(Stream<Pair<T, T>> entries);
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);
    T createIntList(IntStream ints);
    DataResult<IntStream> getIntStream(T input);
    T emptyMap();
    /** A copy of map (or of an empty map when map is empty()) with key set to value. */
    DataResult<T> mergeToMap(T map, T key, T value);
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
