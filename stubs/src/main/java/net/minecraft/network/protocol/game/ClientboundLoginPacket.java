// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundLoginPacket): the joining player's entity id and dimension.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.network.protocol.Packet;

public record ClientboundLoginPacket(int playerId, ResourceKey<Level> dimension) implements Packet<ClientGamePacketListener> {}
