/*
 * Supplies the Platform seams through the Fabric API and vanilla calls. Fake players are
 * recognised by Fabric's FakePlayer type, and deep fluid is judged by submersion. Friction is read
 * from the block alone. A payload is sent to each player that Fabric reports as tracking the
 * entity.
 */
package dev.fentedor.skullgraves.fabric.platform;

import dev.fentedor.skullgraves.platform.Platform;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Fabric's server-side seams, installed by {@code SkullgravesFabric}. */
public final class FabricPlatform implements Platform {

    @Override
    public boolean isFakePlayer(final ServerPlayer player) {
        // Only instances of Fabric's FakePlayer count, so a fake player of any other class is
        // treated as a real one.
        return player instanceof FakePlayer;
    }

    @Override
    public boolean isInDeepFluid(final Entity entity) {
        // Submerged means the fluid reaches the entity's eyes, not merely its feet.
        return entity.isUnderWater();
    }

    @Override
    public float blockFriction(final BlockState state, final Level level, final BlockPos pos,
            final Entity reference) {
        // Friction comes from the block type, so every state and position of one block gives the
        // same value.
        return state.getBlock().getFriction();
    }

    @Override
    public void sendToPlayersTracking(final Entity entity, final CustomPacketPayload payload) {
        // PlayerLookup.tracking lists the players whose clients are tracking this entity, and each
        // of them gets the payload once.
        for (final ServerPlayer player : PlayerLookup.tracking(entity)) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
