// Stand-in for Minecraft 1.21.11 (net.minecraft.client.model.geom.EntityModelSet): bakes the known model layers.
package net.minecraft.client.model.geom;

import java.util.Map;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        // Only the skeleton skull layer bakes here, unlike Minecraft.
        if (layer.equals(ModelLayers.SKELETON_SKULL))
            return new ModelPart(layer.toString(), Map.of("head", new ModelPart("head", Map.of())));
        throw new IllegalArgumentException("No model for layer " + layer);
    }
}
