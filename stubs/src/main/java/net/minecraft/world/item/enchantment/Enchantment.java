// Stand-in for Minecraft 1.21.11 (net.minecraft.world.item.enchantment.Enchantment): id, max level, effect keys.
package net.minecraft.world.item.enchantment;

import java.util.Set;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;

/**
 * Effects are only keys here, with none of Minecraft's effect values.
 */
public record Enchantment(Identifier id, int maxLevel, Set<DataComponentType<?>> effects) {
    @Override public String toString() { return id.toString(); }
}
