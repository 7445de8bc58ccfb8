// Stand-in for Fabric API (net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry): particle providers by type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public final class ParticleProviderRegistry {
    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(FabricSpriteProvider sprites);
    }

    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();
    private final Map<ParticleType<?>, PendingParticleFactory<?>> factories = new LinkedHashMap<>();

    public static ParticleProviderRegistry getInstance() { return INSTANCE; }

    /** The provider is built at the client's next resource load, with the sprites of the type's particle definition. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        factories.put(type, factory);
    }

    public Map<ParticleType<?>, PendingParticleFactory<?>> factories() { return Collections.unmodifiableMap(factories); }
}
