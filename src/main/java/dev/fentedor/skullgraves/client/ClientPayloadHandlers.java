/*
 * Thin entry points for the two collection payloads: a start hands the whole payload to the
 * animation registry, while an abort needs only its grave id.
 */
package dev.fentedor.skullgraves.client;

import dev.fentedor.skullgraves.client.anim.GraveAnimations;
import dev.fentedor.skullgraves.network.AbortCollectionPayload;
import dev.fentedor.skullgraves.network.StartCollectionPayload;

/** Receives collection payloads and starts or aborts their animations. */
public final class ClientPayloadHandlers {

    public static void handleStart(StartCollectionPayload payload) {
        GraveAnimations.start(payload);
    }

    public static void handleAbort(AbortCollectionPayload payload) {
        GraveAnimations.abort(payload.graveId());
    }

    private ClientPayloadHandlers() {
    }
}
