// Stand-in for Minecraft 1.21.11 (net.minecraft.server.network.ServerGamePacketListenerImpl): a player's in-process
// connection. Packets go to the sink the local client sets and are dropped while there is none.
package net.minecraft.server.network;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final Set<Integer> tracked = new HashSet<>();
    @Nullable private Consumer<Packet<?>> sink;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() { return player; }

    public void send(Packet<?> packet) {
        if (sink != null) sink.accept(packet);
    }

    /** Stand-in: the client attaches (or detaches with null); it is then sent the login and every tracked entity afresh. */
    public void setSink(@Nullable Consumer<Packet<?>> sink) {
        this.sink = sink;
        tracked.clear();
        send(new ClientboundLoginPacket(player.getId(), player.level().dimension()));
    }

    public boolean hasSink() { return sink != null; }

    /** Stand-in: ids of the entities this client has been sent (kept by ServerLevel's tracking). */
    public Set<Integer> trackedEntities() { return tracked; }
}
