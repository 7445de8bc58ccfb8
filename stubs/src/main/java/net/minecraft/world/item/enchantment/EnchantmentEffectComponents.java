// Stand-in for Minecraft 1.21.11 (net.minecraft.world.item.enchantment.EnchantmentEffectComponents), from the mod's calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;

public final class EnchantmentEffectComponents {
    /**
     * Not registered here, unlike Minecraft, which registers these effect types in a registry.
     */
    public static final DataComponentType<Unit> PREVENT_EQUIPMENT_DROP = new DataComponentType<>(Identifier.withDefaultNamespace("prevent_equipment_drop"));
    public static final DataComponentType<Unit> PREVENT_ARMOR_CHANGE = new DataComponentType<>(Identifier.withDefaultNamespace("prevent_armor_change"));

    private EnchantmentEffectComponents() {}
}
