// Stand-in for Minecraft 1.21.11 (net.minecraft.core.MappedRegistry): an insertion-ordered map of id <-> value.
package net.minecraft.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    /**
     * Values are matched by equals and hashCode here, while Minecraft's registry matches them by
     * identity.
     */
    private final Map<T, Identifier> byValue = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    void add(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in registry " + key.identifier());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.identifier() + ": " + id);
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override @Nullable public T getValue(@Nullable Identifier id) { return byId.get(id); }
    @Override @Nullable public Identifier getKey(T value) { return byValue.get(value); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
    @Override public String toString() { return "Registry[" + key.identifier() + "]"; }
}
