// Stand-in for Minecraft 1.21.11 (net.minecraft.client.particle.SingleQuadParticle): a particle drawn as one textured quad.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public abstract class SingleQuadParticle extends Particle {
    public enum Layer { OPAQUE, TRANSLUCENT }

    protected float quadSize;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                 TextureAtlasSprite sprite) {
        this(level, x, y, z, sprite);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    protected abstract Layer getLayer();

    public float getQuadSize(float partialTick) { return quadSize; }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    protected void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) setSprite(sprites.get(age, lifetime));
    }

    /** Records this particle's quad at its interpolated position with its current size, colour and alpha. */
    public void extract(QuadParticleRenderState state, Camera camera, float partialTicks) {
        // The camera argument goes unused here, so no facing rotation or roll is recorded; the
        // real particle uses the camera to turn its quad toward the viewer.
        Vec3 pos = new Vec3(Mth.lerp(partialTicks, xo, x), Mth.lerp(partialTicks, yo, y), Mth.lerp(partialTicks, zo, z));
        int colour = ARGB.color(Math.round(Mth.clamp(alpha, 0.0F, 1.0F) * 255), Math.round(rCol * 255),
                Math.round(gCol * 255), Math.round(bCol * 255));
        state.add(new QuadParticleRenderState.Quad(label, getLayer(), pos, getQuadSize(partialTicks), sprite, colour,
                getLightColor(partialTicks)));
    }
}
