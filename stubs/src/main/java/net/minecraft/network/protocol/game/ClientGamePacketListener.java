// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientGamePacketListener): the client side that the
// game packets are for (a marker here; the client dispatches on the packet records).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {}
