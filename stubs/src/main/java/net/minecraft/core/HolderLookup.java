// Stand-in for Minecraft 1.21.11 (net.minecraft.core.HolderLookup), written from the mod's calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    Stream<T> listElements();

    interface Provider {
        <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> key);

        default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
            return lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key.identifier()));
        }
    }
}
