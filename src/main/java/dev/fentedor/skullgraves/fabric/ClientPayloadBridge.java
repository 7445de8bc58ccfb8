package dev.fentedor.skullgraves.fabric;

import dev.fentedor.skullgraves.client.ClientPayloadHandlers;
import dev.fentedor.skullgraves.network.AbortCollectionPayload;
import dev.fentedor.skullgraves.network.StartCollectionPayload;

/**
 * Routes the two S2C collection payloads to the shared
 * {@link ClientPayloadHandlers}. Only referenced from the receivers registered in
 * {@code SkullgravesFabricClient.onInitializeClient()} (client init).
 */
final class ClientPayloadBridge {

    /**
     * Runs on the client main thread, because the receiver hands each payload to client.execute
     * before this method is called.
     */
    static void start(StartCollectionPayload payload) {
        ClientPayloadHandlers.handleStart(payload);
    }

    /**
     * Same threading as start; only the shared handler decides what aborting means on the client.
     */
    static void abort(AbortCollectionPayload payload) {
        ClientPayloadHandlers.handleAbort(payload);
    }

    private ClientPayloadBridge() {
    }
}
