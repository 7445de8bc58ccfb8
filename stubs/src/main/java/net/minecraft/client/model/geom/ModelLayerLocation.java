// Stand-in for Minecraft 1.21.11 (net.minecraft.client.model.geom.ModelLayerLocation): names one baked model layer.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
    @Override public String toString() { return model + "#" + layer; }
}
