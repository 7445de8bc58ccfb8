// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket): a mod payload encoded by its registered codec.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.Identifier;
import net.minecraft.network.protocol.Packet;

/**
 * Holds encoded bytes; the game's packet holds the payload object itself.
 */
public record ClientboundCustomPayloadPacket(Identifier id, byte[] data) implements Packet<ClientGamePacketListener> {}
