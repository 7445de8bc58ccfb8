// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundSetTimePacket): the server's game time, sent each tick.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Only game time; the game's packet also carries day time and whether it ticks.
 */
public record ClientboundSetTimePacket(long gameTime) implements Packet<ClientGamePacketListener> {}
