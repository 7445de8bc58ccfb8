/*
 * Fabric client entry point, run after the common initializer has bound the entity and particle
 * types that the getters here read. It installs the client platform service and loads the client
 * config, then registers the grave renderer and the two particle providers. It routes the two
 * clientbound collection payloads through ClientPayloadBridge on the client thread. It also hooks
 * client tick, disconnect, level rendering and the HUD into ClientGraveHooks and
 * GraveCrosshairOverlay.
 */
package dev.fentedor.skullgraves.fabric;

import dev.fentedor.skullgraves.client.ClientGraveHooks;
import dev.fentedor.skullgraves.client.GraveCrosshairOverlay;
import dev.fentedor.skullgraves.client.particle.BoneShardParticle;
import dev.fentedor.skullgraves.client.particle.SoulTrailParticle;
import dev.fentedor.skullgraves.client.render.SkullGraveRenderer;
import dev.fentedor.skullgraves.fabric.config.FabricConfig;
import dev.fentedor.skullgraves.fabric.platform.FabricClientPlatform;
import dev.fentedor.skullgraves.network.AbortCollectionPayload;
import dev.fentedor.skullgraves.network.StartCollectionPayload;
import dev.fentedor.skullgraves.platform.Services;
import dev.fentedor.skullgraves.registry.ModEntities;
import dev.fentedor.skullgraves.registry.ModParticles;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.resources.Identifier;

public final class SkullgravesFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        Services.setClient(new FabricClientPlatform());
        FabricConfig.loadClient();

        EntityRendererRegistry.register(ModEntities.skullGrave(),
                SkullGraveRenderer::new);

        // Each Provider constructor serves as the factory for its particle type, matched by the
        // types bound in SkullgravesFabric.
        ParticleProviderRegistry.getInstance().register(ModParticles.soulTrail(),
                SoulTrailParticle.Provider::new);
        ParticleProviderRegistry.getInstance().register(ModParticles.boneShard(),
                BoneShardParticle.Provider::new);

        // Handle the payloads on the client main thread (client.execute).
        ClientPlayNetworking.registerGlobalReceiver(StartCollectionPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ClientPayloadBridge.start(payload)));
        // Both receivers queue work onto the same client thread, so a start followed by an abort
        // is handled in arrival order rather than on the network thread.
        ClientPlayNetworking.registerGlobalReceiver(AbortCollectionPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ClientPayloadBridge.abort(payload)));

        ClientTickEvents.END_CLIENT_TICK.register(client -> ClientGraveHooks.clientTick());
        // Called when the client leaves a server or world.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientGraveHooks.disconnect());

        // Each frame, the pose stack, submit collector, camera position and partial tick are
        // passed along, so flying items can be placed relative to the camera and drawn between
        // ticks.
        LevelRenderEvents.COLLECT_SUBMITS.register(context ->
                ClientGraveHooks.renderFlyingItems(
                        context.poseStack(),
                        context.submitNodeCollector(),
                        context.levelState().cameraRenderState.pos,
                        context.levelState().worldPartialTicks));

        // Mod crosshair cue, attached after the vanilla crosshair so it draws over it.
        HudElementRegistry.attachElementAfter(VanillaHudElements.CROSSHAIR,
                Identifier.fromNamespaceAndPath("skullgraves", "grave_crosshair"),
                (graphics, tickCounter) -> GraveCrosshairOverlay.render(graphics));
    }
}
