/*
 * Defines the network message that names one grave by its entity id, encoded as a single
 * variable-length int. TYPE gives it a namespaced id and STREAM_CODEC turns it into bytes and
 * back, so both sides can identify and read it.
 */
package dev.fentedor.skullgraves.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client: "cancel the collection that's playing for this grave". Carries only the
 * grave's entity id.
 */
public record AbortCollectionPayload(int graveId) implements CustomPacketPayload {

    public static final Type<AbortCollectionPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("skullgraves", "abort_collection"));

    /**
     * The grave id is written as a VarInt, so small non-negative ids take one byte. On decode, the
     * value read is passed straight to the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AbortCollectionPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, AbortCollectionPayload::graveId, AbortCollectionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
