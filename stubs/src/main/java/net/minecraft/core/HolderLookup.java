// Stand-in for Minecraft 1.21.11 (net.minecraft.core.HolderLookup), written from the mod's calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    interface Provider {
        <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> key);
    }
}
