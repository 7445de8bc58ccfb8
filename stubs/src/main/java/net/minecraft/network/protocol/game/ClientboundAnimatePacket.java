// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundAnimatePacket): an animation of entity id (4 crit, 5 magic crit).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundAnimatePacket(int id, int action) implements Packet<ClientGamePacketListener> {}
