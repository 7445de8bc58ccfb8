// Stand-in for Minecraft 1.21.11 (net.minecraft.client.model.geom.ModelLayers): the model layers the stand-in knows.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation SKELETON_SKULL =
            new ModelLayerLocation(Identifier.withDefaultNamespace("skeleton_skull"), "main");

    private ModelLayers() {}
}
