// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundRespawnPacket): a new player entity (respawn) or a dimension change.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.network.protocol.Packet;

public record ClientboundRespawnPacket(int playerId, ResourceKey<Level> dimension) implements Packet<ClientGamePacketListener> {}
