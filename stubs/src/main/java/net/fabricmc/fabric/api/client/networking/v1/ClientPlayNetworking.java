// Stand-in for Fabric API (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking): receivers of server payloads.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    public interface Context {
        Minecraft client();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    /** False (and nothing changes) when the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                               PlayPayloadHandler<T> handler) {
        // Fabric throws for a type whose payload codec is not registered; this stub never checks.
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Stand-in: hands a decoded payload to its receiver; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static boolean receive(CustomPacketPayload payload, Context context) {
        PlayPayloadHandler<CustomPacketPayload> handler =
                (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler == null) return false;
        handler.receive(payload, context);
        return true;
    }

    private ClientPlayNetworking() {}
}
