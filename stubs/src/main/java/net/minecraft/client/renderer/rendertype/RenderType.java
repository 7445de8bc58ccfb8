// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.rendertype.RenderType): a named draw setup with its texture.
package net.minecraft.client.renderer.rendertype;

import javax.annotation.Nullable;
import net.minecraft.resources.Identifier;

public record RenderType(String name, @Nullable Identifier texture) {
    @Override public String toString() { return texture == null ? name : name + "(" + texture + ")"; }
}
