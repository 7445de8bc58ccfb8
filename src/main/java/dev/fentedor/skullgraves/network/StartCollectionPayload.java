/*
 * Defines the message that starts a grave's collection scene. It bundles the grave and player
 * entity ids, the scene length in ticks and a list of flight specs. STREAM_CODEC writes the three
 * ints and then the list, and reads them back in that order into the record constructor.
 */
package dev.fentedor.skullgraves.network;

import dev.fentedor.skullgraves.collect.FlightSpec;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client: "play the flight scene for grave {@code graveId}". Carries the player to
 * fly to, the scene length in ticks and the flight paths.
 */
public record StartCollectionPayload(
        int graveId, int playerId, int totalTicks, List<FlightSpec> flights) implements CustomPacketPayload {

    public static final Type<StartCollectionPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("skullgraves", "start_collection"));

    /**
     * Field order here is the wire order, so reordering or inserting a field changes the format on
     * both sides. The list codec writes the element count first, then encodes each FlightSpec with
     * its own codec. An empty list goes out as a count of zero.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StartCollectionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, StartCollectionPayload::graveId,
                    ByteBufCodecs.VAR_INT, StartCollectionPayload::playerId,
                    ByteBufCodecs.VAR_INT, StartCollectionPayload::totalTicks,
                    FlightSpec.STREAM_CODEC.apply(ByteBufCodecs.list()), StartCollectionPayload::flights,
                    StartCollectionPayload::new);

    /**
     * Returns the shared TYPE, so this payload is matched to its "start_collection" id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
