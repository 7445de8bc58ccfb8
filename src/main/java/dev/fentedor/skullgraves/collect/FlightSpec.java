package dev.fentedor.skullgraves.collect;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Everything the client needs to animate one flying object with no further server input. Both endpoints are
 * implicit: the start is the grave's current position (evaluated at runtime) and the end is the player's current
 * position (the client steers toward the player), so the pickup feels polarised toward whoever collects.
 *
 * <p>{@code stack} is empty for {@link FlightKind#XP} flights; {@code xpAmount} is zero for item flights.
 * {@code startTick} staggers individual items; {@code flightTicks} sets the travel speed.
 */
public record FlightSpec(
        int id,
        FlightKind kind,
        ItemStack stack,
        int xpAmount,
        int startTick,
        int flightTicks,
        float lateralAngle,
        float arcAmplitude,
        Vec3 startOffset) {
    /**
     * The field order must match exactly between encoder and decoder, since nothing else delimits
     * the fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FlightSpec> STREAM_CODEC = StreamCodec.of(
            (buf, spec) -> {
                buf.writeVarInt(spec.id);
                // Sent as an ordinal, so reordering the FlightKind constants changes how older
                // data decodes.
                buf.writeVarInt(spec.kind.ordinal());
                // The optional codec allows the empty stack that XP flights carry.
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, spec.stack);
                buf.writeVarInt(spec.xpAmount);
                buf.writeVarInt(spec.startTick);
                buf.writeVarInt(spec.flightTicks);
                buf.writeFloat(spec.lateralAngle);
                buf.writeFloat(spec.arcAmplitude);
                buf.writeDouble(spec.startOffset.x);
                buf.writeDouble(spec.startOffset.y);
                buf.writeDouble(spec.startOffset.z);
            },
            buf -> {
                int id = buf.readVarInt();
                FlightKind kind = FlightKind.byId(buf.readVarInt());
                ItemStack stack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                int xpAmount = buf.readVarInt();
                int startTick = buf.readVarInt();
                int flightTicks = buf.readVarInt();
                float lateralAngle = buf.readFloat();
                float arcAmplitude = buf.readFloat();
                Vec3 offset = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
                return new FlightSpec(id, kind, stack, xpAmount, startTick, flightTicks, lateralAngle, arcAmplitude, offset);
            });

    /** Tick at which this flight lands, relative to the collection start. */
    public int landingTick() {
        return startTick + flightTicks;
    }
}
