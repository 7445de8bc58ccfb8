package dev.fentedor.skullgraves.client.particle;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A tiny sliver flung out when the grave cracks or is struck, tinted with the
 * colour sampled from the spot it flew off. It falls under gravity and collides
 * with the world.
 */
public class BoneShardParticle extends SingleQuadParticle {

    protected BoneShardParticle(final ClientLevel level, final Vec3 position, final Vec3 velocity, final int abgr,
                                final SpriteSet sprites) {
        super(level, position.x, position.y, position.z, sprites.first());
        // The tint is packed 0xAABBGGRR, so red is the low byte and blue bits 16 to 23; alpha is
        // ignored and the shard stays opaque.
        setColor((abgr & 0xFF) / 255.0F, (abgr >> 8 & 0xFF) / 255.0F, (abgr >> 16 & 0xFF) / 255.0F);
        this.xd = velocity.x;
        this.yd = velocity.y;
        this.zd = velocity.z;
        this.gravity = 1.0F;
        this.friction = 0.94F;
        this.hasPhysics = true;
        // Lifetime is 30 to 59 ticks, so shards from one burst do not all vanish on the same tick.
        this.lifetime = 30 + this.random.nextInt(30);
        this.quadSize = 0.03F + this.random.nextFloat() * 0.025F;
        setSprite(sprites.get(this.random));
    }

    @Override
    protected Layer getLayer() {
        return Layer.OPAQUE;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {

        @Nullable
        private static SpriteSet sprites;

        public Provider(final SpriteSet sprites) {
            // The sprite set is kept in a static field so the static spawn() can reach it; until a
            // provider is built, both entry points produce nothing.
            Provider.sprites = sprites;
        }

        @Nullable
        @Override
        public Particle createParticle(final SimpleParticleType type, final ClientLevel level, final double x,
                                       final double y, final double z, final double xSpeed, final double ySpeed,
                                       final double zSpeed, final RandomSource random) {
            // Coloured shards are spawned directly through spawn(); a generic
            // call falls back to an untinted (white) shard.
            return sprites == null ? null
                    : new BoneShardParticle(level, new Vec3(x, y, z), new Vec3(xSpeed, ySpeed, zSpeed), 0xFFFFFFFF,
                    sprites);
        }

        /**
         * Spawn one shard at {@code position}, flying with {@code velocity},
         * tinted by {@code abgr} packed 0xAABBGGRR.
         */
        public static void spawn(final ClientLevel level, final Vec3 position, final Vec3 velocity, final int abgr) {
            // Before the provider is registered there are no sprites, so spawning is skipped
            // without an error.
            if (sprites == null) {
                return;
            }
            Minecraft.getInstance().particleEngine
                    .add(new BoneShardParticle(level, position, velocity, abgr, sprites));
        }

    }

}
