// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundEntityEventPacket): an entity event (ServerLevel.broadcastEntityEvent).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundEntityEventPacket(int id, byte event) implements Packet<ClientGamePacketListener> {}
