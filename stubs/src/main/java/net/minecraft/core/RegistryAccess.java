// Stand-in for Minecraft 1.21.11 (net.minecraft.core.RegistryAccess), written from the mod's calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The one registry access the stand-in server and client share: every registry in BuiltInRegistries.REGISTRY. */
    RegistryAccess BUILTIN = new RegistryAccess() {
        @SuppressWarnings("unchecked")
        @Override public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> key) {
            return Optional.ofNullable((Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.identifier()));
        }
    };
}
