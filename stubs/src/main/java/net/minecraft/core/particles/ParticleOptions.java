// Stand-in for Minecraft 1.21.11 (net.minecraft.core.particles.ParticleOptions), written from the mod's calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
