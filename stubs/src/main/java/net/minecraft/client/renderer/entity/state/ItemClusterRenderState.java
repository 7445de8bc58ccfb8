// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.entity.state.ItemClusterRenderState): an item stack drawn as a cluster.
package net.minecraft.client.renderer.entity.state;

import javax.annotation.Nullable;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemClusterRenderState extends EntityRenderState {
    @Nullable
    public Identifier item;
    public int count;

    public void extractItemGroupRenderState(Entity owner, ItemStack stack, ItemModelResolver resolver) {
        item = stack.isEmpty() ? null : resolver.resolve(stack);
        // Keeps the raw stack count, where the real state stores copies to draw (1 to 5).
        count = stack.getCount();
    }

    public static int getSeedForItemStack(ItemStack stack) {
        return stack.isEmpty() ? 187 : 31 * ItemModelResolver.itemId(stack).hashCode() + stack.getCount();
    }
}
