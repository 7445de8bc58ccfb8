// Stand-in for Minecraft 1.21.11 (net.minecraft.world.item.Item), written from the mod's and the stand-ins' calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;

public class Item {
    private final int maxStackSize;
    /**
     * Minecraft's Item has no attack damage field; melee damage there comes from attribute
     * modifiers.
     */
    private final float attackDamage;
    private final String descriptionId;

    public Item(Properties p) {
        if (p.id == null) throw new IllegalStateException("Item id not set");
        maxStackSize = p.maxStackSize;
        attackDamage = p.attackDamage;
        descriptionId = p.id.identifier().toLanguageKey(p.descriptionPrefix);
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public Component getName() { return Component.translatable(descriptionId); }
    /** Stand-in: the melee damage dealt when held (fist and plain items: 1). */
    public float getAttackDamage() { return attackDamage; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;
        private float attackDamage = 1;
        private String descriptionPrefix = "item";

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        public Properties stacksTo(int max) { maxStackSize = max; return this; }
        public Properties useBlockDescriptionPrefix() { descriptionPrefix = "block"; return this; }
        /** Stand-in: melee damage when held. */
        public Properties attackDamage(float damage) { attackDamage = damage; return this; }
    }
}
