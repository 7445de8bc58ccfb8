// Stand-in for Fabric API (net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking): sends a payload to a player,
// encoded with its registered codec into a ClientboundCustomPayloadPacket.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    @SuppressWarnings("unchecked")
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.clientboundPlay().codec(payload.type().id());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered");
        // The payload is encoded into bytes the packet carries at send time, whereas the game's
        // packet holds the payload until the connection encodes it.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        codec.encode(buf, payload);
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        if (player.connection != null) player.connection.send(new ClientboundCustomPayloadPacket(payload.type().id(), data));
    }
}
