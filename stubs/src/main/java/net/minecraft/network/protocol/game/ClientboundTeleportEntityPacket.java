// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket): a tracked entity's new position.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundTeleportEntityPacket(int id, double x, double y, double z, float yRot, float xRot, boolean onGround) implements Packet<ClientGamePacketListener> {}
