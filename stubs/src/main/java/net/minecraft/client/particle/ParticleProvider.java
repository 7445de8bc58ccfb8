// Stand-in for Minecraft 1.21.11 (net.minecraft.client.particle.ParticleProvider): makes the particle of one type.
package net.minecraft.client.particle;

import javax.annotation.Nullable;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    @Nullable
    Particle createParticle(T options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                            RandomSource random);
}
