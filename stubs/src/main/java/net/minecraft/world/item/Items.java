// Stand-in for Minecraft 1.21.11 (net.minecraft.world.item.Items): a small item list for the stand-in world.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item AIR = register("air", block());
    public static final Item STONE = register("stone", block());
    public static final Item DIRT = register("dirt", block());
    public static final Item COBBLESTONE = register("cobblestone", block());
    public static final Item TORCH = register("torch", block());
    public static final Item DIAMOND = register("diamond", props());
    public static final Item IRON_INGOT = register("iron_ingot", props());
    public static final Item GOLD_INGOT = register("gold_ingot", props());
    public static final Item EMERALD = register("emerald", props());
    public static final Item APPLE = register("apple", props());
    public static final Item BREAD = register("bread", props());
    public static final Item STICK = register("stick", props());
    public static final Item BONE = register("bone", props());
    public static final Item ARROW = register("arrow", props());
    public static final Item ENDER_PEARL = register("ender_pearl", props().stacksTo(16));
    public static final Item IRON_SWORD = register("iron_sword", props().stacksTo(1).attackDamage(6));
    public static final Item DIAMOND_SWORD = register("diamond_sword", props().stacksTo(1).attackDamage(7));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", props().stacksTo(1).attackDamage(5));
    public static final Item IRON_HELMET = register("iron_helmet", props().stacksTo(1));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", props().stacksTo(1));
    public static final Item IRON_LEGGINGS = register("iron_leggings", props().stacksTo(1));
    public static final Item IRON_BOOTS = register("iron_boots", props().stacksTo(1));
    public static final Item SHIELD = register("shield", props().stacksTo(1));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", props().stacksTo(1));
    public static final Item BOW = register("bow", props().stacksTo(1));

    private static Item.Properties props() { return new Item.Properties(); }
    private static Item.Properties block() { return props().useBlockDescriptionPrefix(); }

    private static Item register(String name, Item.Properties p) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // Every entry is a plain Item here, including the block entries such as stone and torch,
        // where Minecraft registers a BlockItem.
        return Registry.register(BuiltInRegistries.ITEM, id, new Item(p.setId(ResourceKey.create(Registries.ITEM, id))));
    }

    private Items() {}
}
