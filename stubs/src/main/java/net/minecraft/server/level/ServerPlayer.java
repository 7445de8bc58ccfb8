// Stand-in for Minecraft 1.21.11 (net.minecraft.server.level.ServerPlayer): a player on the server with its connection,
// permissions, messages, dimension changes, death and crit feedback.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    public boolean setGameMode(GameType type) {
        // Only the field changes, while Minecraft also updates abilities and tells this client and
        // the other players.
        if (type == gameType) return false;
        gameType = type;
        return true;
    }

    /**
     * Every op gets level 4 here, while Minecraft takes the level stored with the op entry.
     */
    public PermissionSet permissions() { return PermissionSet.ofLevel(server.getPlayerList().isOp(getGameProfile()) ? 4 : 0); }

    /** To the client as a system chat packet, and to the server output as "[name] (action bar|chat) text". */
    public void sendSystemMessage(Component message, boolean overlay) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
        server.output("[" + getGameProfile().name() + "] " + (overlay ? "(action bar) " : "(chat) ") + message.getString());
    }

    /** A change of level also tells the client (respawn packet) and restarts its entity tracking. */
    @Override
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        ServerLevel from = level();
        super.teleportTo(target, x, y, z, relatives, yRot, xRot, setCamera);
        if (target != from && connection != null) {
            connection.trackedEntities().clear();
            connection.send(new ClientboundRespawnPacket(getId(), target.dimension()));
        }
        return true;
    }

    @Override
    public void die(DamageSource source) {
        server.output(getGameProfile().name() + " died (" + source.getMsgId() + ")");
        super.die(source);
    }

    @Override
    public void crit(Entity target) { level().sendToTrackingPlayersAndSelf(this, new ClientboundAnimatePacket(target.getId(), 4)); }

    @Override
    public void magicCrit(Entity target) { level().sendToTrackingPlayersAndSelf(this, new ClientboundAnimatePacket(target.getId(), 5)); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, level(), position(), this, permissions(), getGameProfile().name());
    }

    /** Takes over from the player this one replaces: the game mode always, inventory and experience when kept. */
    public void restoreFrom(ServerPlayer old, boolean alive) {
        gameType = old.gameType;
        // Unlike Minecraft, a spectator who dies without keepInventory loses inventory and
        // experience here, and the ender chest is never carried over.
        if (!alive && !old.level().getGameRules().get(GameRules.KEEP_INVENTORY)) return;
        getInventory().replaceWith(old.getInventory());
        experienceLevel = old.experienceLevel;
        experienceProgress = old.experienceProgress;
        totalExperience = old.totalExperience;
    }
}
