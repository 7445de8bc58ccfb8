package dev.fentedor.skullgraves.registry;

import java.util.function.Supplier;

import net.minecraft.core.particles.SimpleParticleType;

/** Particle type definitions. Built by build() so the common module never touches a loader
 * registry — the loader module registers the built instances and reports them back through
 * {@link #bind}. */
public final class ModParticles {

    public static final String SOUL_TRAIL = "soul_trail";
    public static final String BONE_SHARD = "bone_shard";

    private static Supplier<SimpleParticleType> soulTrail;
    private static Supplier<SimpleParticleType> boneShard;

    /**
     * Each call returns a new instance; call it once per particle type, since registering the same
     * object twice fails.
     */
    public static SimpleParticleType build() {
        // overrideLimiter=false: these particles respect the normal particle limit.
        return new SimpleParticleType(false) {};
    }

    /** Reports the loader-registered instances back for the rest of common code to resolve. */
    public static void bind(Supplier<SimpleParticleType> trail, Supplier<SimpleParticleType> shard) {
        // Both must be bound together; binding only one leaves the other throwing from require().
        soulTrail = trail;
        boneShard = shard;
    }

    public static SimpleParticleType soulTrail() {
        return require(soulTrail);
    }

    public static SimpleParticleType boneShard() {
        return require(boneShard);
    }

    private static SimpleParticleType require(Supplier<SimpleParticleType> supplier) {
        // Null until bind() runs, so a lookup before registration throws instead of returning
        // null.
        if (supplier == null) {
            throw new IllegalStateException("The mod's particle types have not been registered yet");
        }
        return supplier.get();
    }

    private ModParticles() {
    }
}
