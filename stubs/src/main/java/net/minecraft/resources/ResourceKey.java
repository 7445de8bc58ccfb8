// Stand-in for Minecraft 1.21.11 (net.minecraft.resources.ResourceKey), written from the mod's calls.
package net.minecraft.resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;

/** Interned: one instance per (registry, identifier), so == and equals agree. */
public final class ResourceKey<T> {
    /**
     * Keys stay in this map for the life of the class, while Minecraft interns them weakly.
     */
    private static final Map<List<Identifier>, ResourceKey<?>> KEYS = new HashMap<>();
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");
    private final Identifier registry, identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(Identifier registry, Identifier id) {
        return (ResourceKey<T>) KEYS.computeIfAbsent(List.of(registry, id), k -> new ResourceKey<>(registry, id));
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return intern(registry.identifier, id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return intern(ROOT, id);
    }

    public Identifier identifier() { return identifier; }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + identifier + "]"; }
}
