// Stand-in for Minecraft 1.21.11 (net.minecraft.resources.RegistryOps).
package net.minecraft.resources;

import com.mojang.serialization.DelegatingOps;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> extends DelegatingOps<T> {
    private RegistryOps(DynamicOps<T> delegate) {
        super(delegate);
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        // This drops lookupProvider, which Minecraft keeps for registry-aware codecs.
        return new RegistryOps<>(delegate instanceof RegistryOps<T> r ? r.delegate : delegate);
    }
}
