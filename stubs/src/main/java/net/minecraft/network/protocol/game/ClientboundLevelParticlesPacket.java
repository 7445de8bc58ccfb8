// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket): particles to show (ServerLevel.sendParticles).
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

/**
 * Lacks the game's overrideLimiter and alwaysShow flags.
 */
public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z, float dx, float dy, float dz, float speed, int count) implements Packet<ClientGamePacketListener> {}
