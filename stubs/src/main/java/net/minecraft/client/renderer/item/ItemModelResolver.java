// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.item.ItemModelResolver): the model of an item stack.
package net.minecraft.client.renderer.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    /** The stand-in item model is the item itself, named by its registry id. */
    public Identifier resolve(ItemStack stack) { return itemId(stack); }

    public static Identifier itemId(ItemStack stack) { return BuiltInRegistries.ITEM.getKey(stack.getItem()); }
}
