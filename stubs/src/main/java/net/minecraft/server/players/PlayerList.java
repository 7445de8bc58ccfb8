// Stand-in for Minecraft 1.21.11 (net.minecraft.server.players.PlayerList): who is online, ops, joining, leaving, respawning.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.annotation.Nullable;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** Offline-mode uuid: a name keeps its uuid across restarts. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A new player with a connection, at the world spawn in the overworld (the client attaches with setSink). */
    public ServerPlayer join(String name) {
        if (getPlayerByName(name) != null) throw new IllegalStateException(name + " is already online");
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(offlineUuid(name), name));
        new ServerGamePacketListenerImpl(server, player);
        place(player);
        server.output(name + " joined the game");
        return player;
    }

    private void place(ServerPlayer player) {
        Vec3 spawn = MinecraftServer.WORLD_SPAWN;
        player.snapTo(spawn.x, spawn.y, spawn.z, 0, 0);
        player.setOnGround(true);
        players.add(player);
        player.level().addFreshEntity(player);
    }

    /** DISCONNECT fires, then the player leaves the world. */
    public void leave(ServerPlayer player) {
        if (!players.remove(player)) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        // Player data is not saved; Minecraft writes the player's file when they leave.
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        server.output(player.getGameProfile().name() + " left the game");
    }

    public void removeAll() { for (ServerPlayer p : List.copyOf(players)) leave(p); }

    /**
     * A new player entity (same profile, new id) at the world spawn takes over the connection; it keeps inventory and
     * experience only with keepInventory. COPY_FROM(old, new, false) fires before the old entity is removed.
     */
    public ServerPlayer respawn(ServerPlayer old) {
        // Always the overworld spawn; Minecraft uses the player's respawn point when one is set.
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile());
        player.connection = old.connection;
        player.connection.player = player;
        player.restoreFrom(old, false);
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, player, false);
        players.remove(old);
        old.remove(Entity.RemovalReason.DISCARDED);
        place(player);
        player.connection.trackedEntities().clear();
        player.connection.send(new ClientboundRespawnPacket(player.getId(), level.dimension()));
        return player;
    }

    public void op(ServerPlayer player) { ops.add(player.getUUID()); }
    public boolean isOp(GameProfile profile) { return ops.contains(profile.id()); }

    /** Stand-in: ops are kept in level.dat. */
    public ListTag saveOps() {
        ListTag list = new ListTag();
        for (UUID id : ops) list.add(new StringTag(id.toString()));
        return list;
    }

    public void loadOps(ListTag list) {
        for (Tag t : list) t.asString().ifPresent(s -> ops.add(UUID.fromString(s)));
    }

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }
}
