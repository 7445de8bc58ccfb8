// Stand-in for Minecraft 1.21.11 (net.minecraft.network.codec.StreamDecoder), written from the mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
