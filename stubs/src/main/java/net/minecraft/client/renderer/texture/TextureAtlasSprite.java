// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.texture.TextureAtlasSprite): a named atlas sprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier name) {
    @Override public String toString() { return name.toString(); }
}
