// Stand-in for Fabric API (net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider): a sprite set.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.client.particle.SpriteSet;

public interface FabricSpriteProvider extends SpriteSet {
}
