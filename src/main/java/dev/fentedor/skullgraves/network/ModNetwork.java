/*
 * Registers the two server-to-client payloads that start and abort a grave collection. Each one is
 * paired with its stream codec and with a handler that passes the decoded payload to the
 * client-side handlers.
 */
package dev.fentedor.skullgraves.network;

import dev.fentedor.skullgraves.client.ClientPayloadHandlers;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "skullgraves")
public final class ModNetwork {

    /**
     * Version string under which both payloads are registered with the registrar.
     */
    private static final String VERSION = "1";

    @SubscribeEvent
    static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToClient(
                StartCollectionPayload.TYPE,
                StartCollectionPayload.STREAM_CODEC,
                (payload, context) -> {
                    // The dist check means the client handler is called only on a physical client;
                    // anywhere else, such as on a dedicated server, the handler does nothing.
                    if (FMLEnvironment.dist == Dist.CLIENT) {
                        ClientPayloadHandlers.handleStart(payload);
                    }
                });
        registrar.playToClient(
                AbortCollectionPayload.TYPE,
                AbortCollectionPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (FMLEnvironment.dist == Dist.CLIENT) {
                        ClientPayloadHandlers.handleAbort(payload);
                    }
                });
    }

    private ModNetwork() {}
}
