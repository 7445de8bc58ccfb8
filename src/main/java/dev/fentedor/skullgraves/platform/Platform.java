package dev.fentedor.skullgraves.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The common module's window onto the loader. Implemented per loader and installed via
 * {@link Services#setPlatform}.
 */
public interface Platform {

    /** Whether {@code player} is a mod-instantiated fake player. */
    boolean isFakePlayer(ServerPlayer player);

    /** Whether {@code entity} is submerged in deep fluid. */
    boolean isInDeepFluid(Entity entity);

    /** Block friction of {@code state} at {@code pos} for {@code reference}. */
    float blockFriction(BlockState state, Level level, BlockPos pos, Entity reference);

    /** Send {@code payload} to every player tracking {@code entity}. */
    void sendToPlayersTracking(Entity entity, CustomPacketPayload payload);
}
