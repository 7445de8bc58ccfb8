// Stand-in for Minecraft 1.21.11 (net.minecraft.world.item.enchantment.Enchantments): a small fixed set,
// registered in the stand-in BuiltInRegistries.ENCHANTMENT (look them up by id there).
package net.minecraft.world.item.enchantment;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Enchantments {
    public static final Enchantment SHARPNESS = register("sharpness", 5);
    public static final Enchantment UNBREAKING = register("unbreaking", 3);
    public static final Enchantment VANISHING_CURSE = register("vanishing_curse", 1, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP);
    public static final Enchantment BINDING_CURSE = register("binding_curse", 1, EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE);

    private static Enchantment register(String name, int maxLevel, DataComponentType<?>... effects) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // Here each enchantment is a value in a built-in registry, where Minecraft holds them as
        // ResourceKeys of data-driven enchantments.
        return Registry.register(BuiltInRegistries.ENCHANTMENT, id, new Enchantment(id, maxLevel, Set.of(effects)));
    }

    private Enchantments() {}
}
