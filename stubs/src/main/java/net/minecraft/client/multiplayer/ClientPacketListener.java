// Stand-in for Minecraft 1.21.11 (net.minecraft.client.multiplayer.ClientPacketListener): applies server packets to the client.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.Queue;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ClientPacketListener implements ClientGamePacketListener, ClientPlayNetworking.Context {
    private final Minecraft minecraft;
    private final GameProfile profile;
    private final Queue<Packet<?>> queue = new ArrayDeque<>();
    private final RandomSource random = RandomSource.create();

    public ClientPacketListener(Minecraft minecraft, GameProfile profile) {
        this.minecraft = minecraft;
        this.profile = profile;
    }

    @Override public Minecraft client() { return minecraft; }

    /** Packets wait here until the next client tick. */
    public void enqueue(Packet<?> packet) { queue.add(packet); }

    /**
     * Queued packets run in arrival order only when this is called, whereas Minecraft hands each
     * packet to the client thread as it arrives.
     */
    public void handlePackets() {
        for (Packet<?> p; (p = queue.poll()) != null; ) handle(p);
    }

    public void handle(Packet<?> packet) {
        switch (packet) {
            case ClientboundLoginPacket p -> startLevel(p.playerId(), p.dimension());
            case ClientboundRespawnPacket p -> startLevel(p.playerId(), p.dimension());
            case ClientboundCustomPayloadPacket p -> handleCustomPayload(p);
            default -> {
                if (minecraft.level != null) handleInLevel(minecraft.level, packet);
            }
        }
    }

    private void startLevel(int playerId, ResourceKey<Level> dimension) {
        // The new level shares the integrated server's terrain, so this stub needs a singleplayer
        // server, while Minecraft builds the client level from chunk packets.
        ClientLevel level = new ClientLevel(minecraft, dimension, minecraft.getSingleplayerServer().getLevel(dimension).terrain());
        LocalPlayer player = new LocalPlayer(level, profile);
        player.setId(playerId);
        level.addEntity(player);
        minecraft.setLevel(level, player);
    }

    private void handleInLevel(ClientLevel level, Packet<?> packet) {
        switch (packet) {
            case ClientboundSetTimePacket p -> level.setGameTime(p.gameTime());
            case ClientboundAddEntityPacket p -> addEntity(level, p);
            case ClientboundRemoveEntitiesPacket p -> level.removeEntity(p.id(), Entity.RemovalReason.DISCARDED);
            // Position and angles are set at once here, whereas Minecraft interpolates other
            // entities toward the new position over several ticks.
            case ClientboundTeleportEntityPacket p -> {
                // xo/yo/zo stay where the last tick left them, so frames interpolate from there.
                Entity e = level.getEntity(p.id());
                if (e == null) return;
                e.setPos(p.x(), p.y(), p.z());
                e.setYRot(p.yRot());
                e.setXRot(p.xRot());
                e.setOnGround(p.onGround());
            }
            case ClientboundSetEntityDataPacket p -> {
                Entity e = level.getEntity(p.id());
                if (e != null) e.getEntityData().assignValues(p.values());
            }
            case ClientboundEntityEventPacket p -> {
                Entity e = level.getEntity(p.id());
                if (e != null) e.handleEntityEvent(p.event());
            }
            case ClientboundAnimatePacket p -> {
                Entity e = level.getEntity(p.id());
                // Only actions 4 and 5 (critical and magic critical hits) do anything here, while
                // Minecraft also plays arm swings and wake-up for actions 0, 2 and 3.
                if (e != null && (p.action() == 4 || p.action() == 5))
                    minecraft.particleEngine.createTrackingEmitter(e, p.action() == 4 ? ParticleTypes.CRIT : ParticleTypes.ENCHANTED_HIT,
                            LocalPlayer.CRIT_PARTICLES);
            }
            case ClientboundLevelParticlesPacket p -> {
                if (p.count() == 0) {
                    level.addParticle(p.particle(), p.x(), p.y(), p.z(), p.dx() * p.speed(), p.dy() * p.speed(), p.dz() * p.speed());
                    return;
                }
                for (int i = 0; i < p.count(); i++)
                    level.addParticle(p.particle(), p.x() + random.nextGaussian() * p.dx(), p.y() + random.nextGaussian() * p.dy(),
                            p.z() + random.nextGaussian() * p.dz(), random.nextGaussian() * p.speed(),
                            random.nextGaussian() * p.speed(), random.nextGaussian() * p.speed());
            }
            case ClientboundSoundPacket p -> minecraft.getSoundManager().play(new SimpleSoundInstance(p.sound(), p.source(),
                    p.volume(), p.pitch(), RandomSource.create(random.nextLong()), p.x(), p.y(), p.z()));
            case ClientboundSystemChatPacket p -> {
                if (p.overlay()) minecraft.gui.setOverlayMessage(p.content(), false);
                else minecraft.gui.addChat(p.content());
            }
            // A packet without a case here throws, whereas Minecraft has a handler for every game
            // packet.
            default -> throw new IllegalArgumentException("Unknown packet " + packet);
        }
    }

    private void addEntity(ClientLevel level, ClientboundAddEntityPacket p) {
        Entity entity;
        if (minecraft.player != null && p.id() == minecraft.player.getId()) entity = minecraft.player;
        else if (p.type() == EntityType.PLAYER) {
            ServerPlayer source = minecraft.getSingleplayerServer().getPlayerList().getPlayer(p.uuid());
            // The profile comes from the integrated server's player list, or is a bare one named
            // "Player", unlike Minecraft, which takes it from the player info it received.
            entity = new RemotePlayer(level, source != null ? source.getGameProfile() : new GameProfile(p.uuid(), "Player"));
        } else entity = p.type().create(level);
        if (entity == null) return;
        entity.setId(p.id());
        entity.setUUID(p.uuid());
        entity.snapTo(p.x(), p.y(), p.z(), p.yRot(), p.xRot());
        entity.getEntityData().assignValues(p.data());
        level.addEntity(entity);
    }

    /** Decodes with the codec registered for the payload id and hands the payload to its Fabric receiver. */
    private void handleCustomPayload(ClientboundCustomPayloadPacket p) {
        StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec =
                PayloadTypeRegistry.clientboundPlay().codec(p.id());
        if (codec == null) throw new IllegalStateException("Unknown payload type " + p.id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(p.data()),
                minecraft.getSingleplayerServer().registryAccess());
        CustomPacketPayload payload = codec.decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("Payload " + p.id() + " left " + buf.readableBytes() + " bytes unread");
        ClientPlayNetworking.receive(payload, this);
    }
}
