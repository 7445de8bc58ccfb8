// Stand-in for Minecraft 1.21.11 (net.minecraft.world.item.enchantment.EnchantmentHelper), from the mod's calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    /** Whether any enchantment on the stack carries the effect. */
    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        return stack.getEnchantments().keySet().stream().anyMatch(e -> e.effects().contains(effect));
    }

    public static int getItemEnchantmentLevel(Enchantment enchantment, ItemStack stack) {
        return stack.getEnchantments().getOrDefault(enchantment, 0);
    }

    /** Stand-in: extra melee damage from the held stack (sharpness: 0.5 * level + 0.5). */
    public static float getMeleeDamageBonus(ItemStack stack) {
        int sharpness = getItemEnchantmentLevel(Enchantments.SHARPNESS, stack);
        // Only sharpness counts here; other damage enchantments such as smite add nothing.
        return sharpness > 0 ? 0.5F * sharpness + 0.5F : 0;
    }

    private EnchantmentHelper() {}
}
