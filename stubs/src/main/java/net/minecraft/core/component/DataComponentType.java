// Stand-in for Minecraft 1.21.11 (net.minecraft.core.component.DataComponentType): a typed key named by an id.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;

public record DataComponentType<T>(Identifier id) {
    @Override public String toString() { return id.toString(); }
}
