// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.entity.EntityRendererProvider): builds a renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /**
     * Only four of the real context's parts, named like its getters.
     */
    record Context(EntityRenderDispatcher getEntityRenderDispatcher, EntityModelSet getModelSet,
                   ItemModelResolver getItemModelResolver, Font getFont) {}
}
