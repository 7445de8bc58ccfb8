/*
 * Client-only subscriber whose static handlers run when the client fires each registration event.
 * The grave entity type gets its renderer, and each particle type gets a sprite-set provider.
 */
package dev.fentedor.skullgraves.client;

import dev.fentedor.skullgraves.client.particle.BoneShardParticle;
import dev.fentedor.skullgraves.client.particle.SoulTrailParticle;
import dev.fentedor.skullgraves.client.render.SkullGraveRenderer;
import dev.fentedor.skullgraves.registry.ModEntities;
import dev.fentedor.skullgraves.registry.ModParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client-only visual wiring: the grave entity renderer and the
 * particle providers.
 */
@EventBusSubscriber(modid = "skullgraves", value = Dist.CLIENT)
public final class ClientSetup {

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // get() resolves the deferred entity type, which the registration in Main filled before
        // renderers are registered.
        event.registerEntityRenderer(ModEntities.SKULL_GRAVE.get(), SkullGraveRenderer::new);
    }

    @SubscribeEvent
    static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpriteSet hands each Provider constructor the sprite set loaded for that
        // particle type.
        event.registerSpriteSet(ModParticles.SOUL_TRAIL.get(), SoulTrailParticle.Provider::new);
        event.registerSpriteSet(ModParticles.BONE_SHARD.get(), BoneShardParticle.Provider::new);
    }

    /**
     * Private constructor: only the static handlers are used.
     */
    private ClientSetup() {
    }
}
