// Stand-in for Minecraft 1.21.11 (net.minecraft.network.RegistryFriendlyByteBuf), written from the mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * registryAccess is dropped here; the game's buffer keeps it for registryAccess().
     */
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
    }
}
