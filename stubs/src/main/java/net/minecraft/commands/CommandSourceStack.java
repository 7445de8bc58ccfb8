// Stand-in for Minecraft 1.21.11 (net.minecraft.commands.CommandSourceStack): who runs a command, where, with what rights;
// feedback goes to the server output ("[console] text" / "[name] text", failures "(error) ") and to the player.
package net.minecraft.commands;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    @Nullable private final Entity entity;
    private final PermissionSet permissions;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, @Nullable Entity entity, PermissionSet permissions, String textName) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissions = permissions;
        this.textName = textName;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    @Nullable public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public PermissionSet permissions() { return permissions; }
    public String getTextName() { return textName; }

    /**
     * broadcastToAdmins is ignored here, while Minecraft also relays the message to other
     * operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { feedback(message.get(), ""); }

    public void sendFailure(Component message) { feedback(message, "(error) "); }

    private void feedback(Component message, String prefix) {
        server.output((entity == null ? "[console] " : "[" + textName + "] ") + prefix + message.getString());
        // The player gets the message as given, without the red style that Minecraft adds to
        // failures.
        if (getPlayer() != null && getPlayer().connection != null) getPlayer().connection.send(new ClientboundSystemChatPacket(message, false));
    }
}
