// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.Packet): marker of an in-process packet for listener T.
package net.minecraft.network.protocol;

/**
 * Empty here; the game's Packet also declares type() and handle(listener).
 */
public interface Packet<T> {}
