// Stand-in for Fabric API (net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider): a sprite set with its list.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.List;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface FabricSpriteProvider extends SpriteSet {
    List<TextureAtlasSprite> getSprites();
}
