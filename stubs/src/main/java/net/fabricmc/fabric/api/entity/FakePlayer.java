// Stand-in for Fabric API (net.fabricmc.fabric.api.entity.FakePlayer): a server player driven by a mod, with no client
// and not in the player list.
package net.fabricmc.fabric.api.entity;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class FakePlayer extends ServerPlayer {
    private static final GameProfile DEFAULT = new GameProfile(UUID.nameUUIDFromBytes("FakePlayer".getBytes(StandardCharsets.UTF_8)), "[Minecraft]");

    protected FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile);
        new ServerGamePacketListenerImpl(level.getServer(), this);
    }

    public static FakePlayer get(ServerLevel level) { return get(level, DEFAULT); }

    /**
     * New each call; Fabric API caches one per level and profile.
     */
    public static FakePlayer get(ServerLevel level, GameProfile profile) { return new FakePlayer(level, profile); }
}
