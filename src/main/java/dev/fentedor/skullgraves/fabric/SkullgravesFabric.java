/*
 * Fabric server-side entry point that connects the shared grave logic to the game when the mod
 * initializes. It first installs the Fabric platform service and loads the server config. It then
 * registers the grave entity type and two particle types, and hands suppliers of the registered
 * objects to the shared holders. Next it registers the two clientbound payload codecs and the
 * grave content providers. Finally it subscribes the shared expiry, respawner and death handlers
 * to Fabric server events, keeping no state of its own.
 */
package dev.fentedor.skullgraves.fabric;

import dev.fentedor.skullgraves.command.SkullgravesCommand;
import dev.fentedor.skullgraves.death.GraveContentProviders;
import dev.fentedor.skullgraves.death.GraveDeath;
import dev.fentedor.skullgraves.death.providers.LeftoverDropsProvider;
import dev.fentedor.skullgraves.death.providers.VanillaInventoryProvider;
import dev.fentedor.skullgraves.fabric.config.FabricConfig;
import dev.fentedor.skullgraves.fabric.platform.FabricPlatform;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;
import dev.fentedor.skullgraves.network.AbortCollectionPayload;
import dev.fentedor.skullgraves.network.StartCollectionPayload;
import dev.fentedor.skullgraves.platform.Services;
import dev.fentedor.skullgraves.registry.ModEntities;
import dev.fentedor.skullgraves.registry.ModParticles;
import dev.fentedor.skullgraves.store.GraveExpiry;
import dev.fentedor.skullgraves.store.GraveRespawner;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

public final class SkullgravesFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Installed first so that shared code called later in this method can reach the platform
        // through Services.
        Services.setPlatform(new FabricPlatform());
        FabricConfig.loadServer();

        // Registry.register returns the live type, and ModEntities receives only a supplier of it,
        // so shared code reads the instance registered here.
        EntityType<SkullGraveEntity> graveType =
                Registry.register(BuiltInRegistries.ENTITY_TYPE, id("skull_grave"), ModEntities.build());
        ModEntities.bind(() -> graveType);

        // Both particle types come from the same ModParticles.build() factory and differ only by
        // id. The argument order of bind pairs soul_trail with the first supplier and bone_shard
        // with the second.
        SimpleParticleType soulTrail = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
                id("soul_trail"), ModParticles.build());
        SimpleParticleType boneShard = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
                id("bone_shard"), ModParticles.build());
        ModParticles.bind(() -> soulTrail, () -> boneShard);

        // Clientbound play payload types are registered with their codecs in this common
        // initializer; the client receivers in SkullgravesFabricClient are attached to these same
        // TYPE keys.
        PayloadTypeRegistry.clientboundPlay().register(StartCollectionPayload.TYPE, StartCollectionPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AbortCollectionPayload.TYPE, AbortCollectionPayload.STREAM_CODEC);

        // Registered in this order: the vanilla inventory provider ahead of the leftover-drops
        // provider.
        GraveContentProviders.register(new VanillaInventoryProvider());
        GraveContentProviders.register(new LeftoverDropsProvider());

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                SkullgravesCommand.register(dispatcher));

        // Every tick: run grave expiry and the respawner.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            GraveExpiry.onServerTick(server);
            GraveRespawner.onServerTick(server);
        });

        // Let the respawner know which chunk has loaded.
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generating) ->
                GraveRespawner.onChunkLoad(level, chunk.getPos()));

        ServerLifecycleEvents.SERVER_STOPPED.register(server ->
                GraveRespawner.onServerStopped());
        // COPY_FROM also fires when a player is copied while still alive, such as on returning
        // from the End. Only when alive is false is the old, dead player entity passed to
        // GraveDeath.onClone.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            if (!alive) {
                GraveDeath.onClone(oldPlayer); // real death/respawn
            }
        });
        // When a player leaves, whatever GraveDeath keeps under that player's UUID is forgotten.
        ServerPlayConnectionEvents.DISCONNECT.register((networkHandler, server) ->
                GraveDeath.forget(networkHandler.getPlayer().getUUID()));
    }

    /**
     * Every id shares the skullgraves namespace; for example, id("skull_grave") gives
     * skullgraves:skull_grave.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("skullgraves", path);
    }
}
