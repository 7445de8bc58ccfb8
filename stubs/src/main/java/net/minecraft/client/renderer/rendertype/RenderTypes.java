// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.rendertype.RenderTypes): factories of the render types used.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture); }

    /** The scrolling glow pass; the offsets are the texture scroll per tick. */
    public static RenderType energySwirl(Identifier texture, float u, float v) {
        // The u and v offsets are ignored here, so nothing scrolls.
        return new RenderType("energy_swirl", texture);
    }

    private RenderTypes() {}
}
