// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket): an entity no longer tracked.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * One id per packet here; the game's packet carries a list of ids.
 */
public record ClientboundRemoveEntitiesPacket(int id) implements Packet<ClientGamePacketListener> {}
