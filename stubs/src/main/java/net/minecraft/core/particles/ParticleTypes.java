// Stand-in for Minecraft 1.21.11 (net.minecraft.core.particles.ParticleTypes), written from the mod's calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Only these four are registered, so any other vanilla particle id looks up null here.
 */
public final class ParticleTypes {
    public static final SimpleParticleType SOUL = register("soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame");
    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit");

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(false));
    }

    private ParticleTypes() {}
}
