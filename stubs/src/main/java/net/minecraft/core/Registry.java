// Stand-in for Minecraft 1.21.11 (net.minecraft.core.Registry), written from the mod's calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import javax.annotation.Nullable;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Lookups by Identifier return null when absent ({@link #getOptional} wraps that). */
public interface Registry<T> extends HolderLookup<T>, Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable T getValue(@Nullable Identifier id);

    @Nullable Identifier getKey(T value);

    Set<Identifier> keySet();

    default Optional<T> getOptional(@Nullable Identifier id) { return Optional.ofNullable(getValue(id)); }

    default Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(getKey(value)).map(id -> ResourceKey.create(key(), id));
    }

    default boolean containsKey(Identifier id) { return keySet().contains(id); }

    default Holder<T> wrapAsHolder(T value) { return Holder.direct(value); }

    @Override default Stream<T> listElements() { return StreamSupport.stream(spliterator(), false); }

    /** Refuses an id or a value that is already registered. */
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }
}
