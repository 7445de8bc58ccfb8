// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.state.level.QuadParticleRenderState): the particle quads of a frame.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;

public class QuadParticleRenderState {
    /** One camera-facing quad: world centre, half size, ARGB colour, light. */
    public record Quad(String particle, SingleQuadParticle.Layer layer, Vec3 pos, float size, TextureAtlasSprite sprite,
                       int colour, int light) {}

    private final List<Quad> quads = new ArrayList<>();

    public void add(Quad quad) { quads.add(quad); }

    public List<Quad> quads() { return quads; }
}
