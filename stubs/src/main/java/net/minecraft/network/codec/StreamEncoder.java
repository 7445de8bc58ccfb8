// Stand-in for Minecraft 1.21.11 (net.minecraft.network.codec.StreamEncoder), written from the mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
