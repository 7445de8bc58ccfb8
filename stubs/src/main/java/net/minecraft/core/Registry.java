// Stand-in for Minecraft 1.21.11 (net.minecraft.core.Registry), written from the mod's calls.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.Identifier;

/** Lookups by Identifier return null when absent. */
public interface Registry<T> extends HolderLookup<T>, Iterable<T> {
    @Nullable T getValue(@Nullable Identifier id);

    @Nullable Identifier getKey(T value);

    /** Refuses an id or a value that is already registered. */
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }
}
