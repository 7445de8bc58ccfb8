// Stand-in for Minecraft 1.21.11 (net.minecraft.server.level.ServerLevel): a dimension on the server: chunk loading with
// entity storage, ticking, entity tracking for the clients, particles and sounds (also logged for tests).
package net.minecraft.server.level;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import javax.annotation.Nullable;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.*;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.Terrain;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;

public class ServerLevel extends Level {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Chunks within this many chunks of a player stay loaded. */
    private static final int VIEW_CHUNKS = 3;
    private final MinecraftServer server;
    /**
     * Entities go to one compressed file per chunk, not to Minecraft's region files.
     */
    private final Path entityDir;
    private final DimensionDataStorage dataStorage;
    private final Map<UUID, Entity> byUuid = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    /** Saved entity tags of chunks whose file content is known here (read or changed since start). */
    private final Map<Long, List<CompoundTag>> stored = new HashMap<>();
    private final Set<Long> unsavedChunks = new HashSet<>();
    private final Map<Integer, Sent> lastSent = new HashMap<>();
    private final List<SoundRecord> soundLog = new ArrayList<>();
    private final List<ParticleRecord> particleLog = new ArrayList<>();

    /** Stand-in logs for tests: what playSound / sendParticles produced. */
    public record SoundRecord(Identifier sound, SoundSource source, Vec3 pos, float volume, float pitch, long gameTime) {}
    public record ParticleRecord(Identifier particle, Vec3 pos, int count, double dx, double dy, double dz, double speed, long gameTime) {}
    private record Sent(Vec3 pos, float yRot, float xRot) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, Terrain.of(dimension));
        this.server = server;
        Identifier id = dimension.identifier();
        Path dimDir = server.getWorldDir().resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
        entityDir = dimDir.resolve("entities");
        dataStorage = new DimensionDataStorage(dimension == OVERWORLD ? server.getWorldDir().resolve("data") : dimDir.resolve("data"), server.registryAccess());
    }

    @Override public boolean isClientSide() { return false; }
    @Override public long getGameTime() { return server.getGameTime(); }
    @Override public MinecraftServer getServer() { return server; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    public GameRules getGameRules() { return server.getGameRules(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public List<SoundRecord> soundLog() { return soundLog; }
    public List<ParticleRecord> particleLog() { return particleLog; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Nullable public Entity getEntity(UUID uuid) { return byUuid.get(uuid); }

    /** False if an entity with the same uuid is already here. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (byUuid.containsKey(entity.getUUID()) || !super.addFreshEntity(entity)) return false;
        byUuid.put(entity.getUUID(), entity);
        return true;
    }

    @Override
    public void onEntityRemoved(Entity entity) {
        super.onEntityRemoved(entity);
        byUuid.remove(entity.getUUID(), entity);
    }

    private static long chunkKey(Entity e) { return ChunkPos.containing(e.getX(), e.getZ()).pack(); }

    @Override public boolean hasChunk(int x, int z) { return chunks.containsKey(ChunkPos.pack(x, z)); }
    @Override protected boolean shouldTickEntity(Entity entity) { return entity instanceof Player || chunks.containsKey(chunkKey(entity)); }

    /** Loads the chunk if needed: its saved entities come back and CHUNK_LOAD fires. It may unload on the next pass. */
    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.pack(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk != null) return chunk;
        chunk = new LevelChunk(this, new ChunkPos(x, z));
        chunks.put(key, chunk);
        List<CompoundTag> tags = stored.containsKey(key) ? stored.get(key) : readChunk(key);
        stored.put(key, new ArrayList<>());
        unsavedChunks.add(key);
        for (CompoundTag tag : tags) {
            Entity e = EntityType.loadEntity(TagValueInput.create(registryAccess(), tag), this);
            if (e == null || !addFreshEntity(e)) LOGGER.warn("Skipped a saved entity in chunk [{}, {}]: {}", x, z, tag.getStringOr("id", "?"));
        }
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk, false);
        return chunk;
    }

    /** Loads the chunks near players (and the overworld's 5x5 spawn area); unloads the rest, saving their entities. */
    public void updateChunks() {
        Set<Long> wanted = new HashSet<>();
        if (dimension() == OVERWORLD) addSquare(wanted, 0, 0, 2);
        for (ServerPlayer p : players()) addSquare(wanted, p.blockPosition().getX() >> 4, p.blockPosition().getZ() >> 4, VIEW_CHUNKS);
        for (long key : wanted) if (!chunks.containsKey(key)) getChunk((int) key, (int) (key >>> 32));
        // Chunks dropped here fire no CHUNK_UNLOAD event, unlike on Fabric.
        chunks.keySet().retainAll(wanted);
        for (Entity e : getEntities()) {
            if (e instanceof Player || chunks.containsKey(chunkKey(e))) continue;
            CompoundTag tag = saveEntity(e);
            if (tag != null) {
                long key = chunkKey(e);
                stored.computeIfAbsent(key, this::readChunk).add(tag);
                unsavedChunks.add(key);
            }
            e.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
    }

    private static void addSquare(Set<Long> set, int cx, int cz, int r) {
        for (int x = cx - r; x <= cx + r; x++) for (int z = cz - r; z <= cz + r; z++) set.add(ChunkPos.pack(x, z));
    }

    @Nullable
    private CompoundTag saveEntity(Entity e) {
        TagValueOutput out = TagValueOutput.createWithContext(registryAccess());
        return e.save(out) ? out.buildResult() : null;
    }

    private Path chunkFile(long key) { return entityDir.resolve("c." + (int) key + "." + (int) (key >>> 32) + ".dat"); }

    private List<CompoundTag> readChunk(long key) {
        List<CompoundTag> out = new ArrayList<>();
        Path file = chunkFile(key);
        if (Files.isRegularFile(file)) {
            try {
                for (Tag t : NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getListOrEmpty("Entities")) t.asCompound().ifPresent(out::add);
            } catch (IOException e) {
                LOGGER.error("Could not read {}", file, e);
            }
        }
        return out;
    }

    /** Writes the entities (by chunk) of loaded and changed chunks, and the saved data. */
    public void save() {
        Map<Long, List<CompoundTag>> out = new HashMap<>();
        for (long key : unsavedChunks) out.put(key, new ArrayList<>(stored.getOrDefault(key, List.of())));
        for (long key : chunks.keySet()) out.computeIfAbsent(key, k -> new ArrayList<>(stored.getOrDefault(k, List.of())));
        for (Entity e : getEntities()) {
            CompoundTag tag = saveEntity(e);
            if (tag != null) out.computeIfAbsent(chunkKey(e), k -> new ArrayList<>(stored.computeIfAbsent(k, this::readChunk))).add(tag);
        }
        try {
            Files.createDirectories(entityDir);
            for (Map.Entry<Long, List<CompoundTag>> e : out.entrySet()) {
                Path file = chunkFile(e.getKey());
                if (e.getValue().isEmpty()) {
                    Files.deleteIfExists(file);
                    continue;
                }
                ListTag list = new ListTag();
                list.addAll(e.getValue());
                CompoundTag root = new CompoundTag();
                root.put("Entities", list);
                NbtIo.writeCompressed(root, file);
            }
            unsavedChunks.clear();
        } catch (IOException e) {
            LOGGER.error("Could not save the entities of {}", dimension().identifier(), e);
        }
        dataStorage.saveAndJoin();
    }

    /** One server tick of this level: chunks, entities, then what the clients are told. */
    public void tick() {
        updateChunks();
        tickEntities();
        sendChanges();
    }

    private void sendChanges() {
        List<Entity> all = getEntities();
        Map<Integer, List<SynchedEntityData.DataValue<?>>> dirty = new HashMap<>();
        for (Entity e : all) {
            List<SynchedEntityData.DataValue<?>> values = e.getEntityData().packDirty();
            if (values != null) dirty.put(e.getId(), values);
        }
        for (ServerPlayer p : players()) {
            ServerGamePacketListenerImpl c = p.connection;
            if (c == null || !c.hasSink()) continue;
            Set<Integer> visible = new HashSet<>();
            for (Entity e : all) {
                // Distance is measured in 3D here, while Minecraft's tracker compares horizontal
                // distance and also caps the range by the view distance.
                double range = e instanceof Player ? 512 : e.getType().clientTrackingRange() * 16;
                if (e != p && e.distanceToSqr(p) > range * range) continue;
                visible.add(e.getId());
                if (c.trackedEntities().add(e.getId())) {
                    c.send(new ClientboundAddEntityPacket(e.getId(), e.getUUID(), e.getType(), e.getX(), e.getY(), e.getZ(),
                            e.getYRot(), e.getXRot(), e.getEntityData().packAll()));
                    continue;
                }
                // A full teleport packet goes out on every change of position or rotation, while
                // Minecraft mostly sends relative moves at each entity type's update interval.
                if (!new Sent(e.position(), e.getYRot(), e.getXRot()).equals(lastSent.get(e.getId())))
                    c.send(new ClientboundTeleportEntityPacket(e.getId(), e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), e.onGround()));
                if (dirty.containsKey(e.getId())) c.send(new ClientboundSetEntityDataPacket(e.getId(), dirty.get(e.getId())));
            }
            c.trackedEntities().removeIf(id -> {
                if (visible.contains(id)) return false;
                c.send(new ClientboundRemoveEntitiesPacket(id));
                return true;
            });
            // The time is sent every tick here, while Minecraft synchronises it every 20 ticks.
            c.send(new ClientboundSetTimePacket(getGameTime()));
        }
        lastSent.clear();
        for (Entity e : all) if (!e.isRemoved()) lastSent.put(e.getId(), new Sent(e.position(), e.getYRot(), e.getXRot()));
    }

    /** Stand-in for Fabric's PlayerLookup.tracking: players (other than the entity) whose client has it. */
    public List<ServerPlayer> playersTracking(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (p != entity && p.connection != null && p.connection.trackedEntities().contains(entity.getId())) out.add(p);
        return out;
    }

    public void sendToTrackingPlayersAndSelf(Entity entity, Packet<?> packet) {
        for (ServerPlayer p : playersTracking(entity)) p.connection.send(packet);
        if (entity instanceof ServerPlayer self && self.connection != null) self.connection.send(packet);
    }

    @Override
    public void broadcastEntityEvent(Entity entity, byte event) {
        sendToTrackingPlayersAndSelf(entity, new ClientboundEntityEventPacket(entity.getId(), event));
    }

    /** Logged, and sent to the players of this level within 32 blocks; returns how many got it. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particleLog.add(new ParticleRecord(BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType()), new Vec3(x, y, z), count, dx, dy, dz, speed, getGameTime()));
        int sent = 0;
        for (ServerPlayer p : players()) {
            if (p.connection == null || p.distanceToSqr(x, y, z) > 32 * 32) continue;
            p.connection.send(new ClientboundLevelParticlesPacket(particle, x, y, z, (float) dx, (float) dy, (float) dz, (float) speed, count));
            sent++;
        }
        return sent;
    }

    /** Logged, and sent to the players (but except) within 16 * volume blocks. */
    @Override
    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundLog.add(new SoundRecord(sound.location(), source, new Vec3(x, y, z), volume, pitch, getGameTime()));
        // Below volume 1 the range shrinks here (volume 0.5 gives 8 blocks), while Minecraft keeps
        // at least 16 blocks and uses a sound's fixed range when it has one.
        double range = 16.0 * volume;
        for (ServerPlayer p : players()) {
            if (p != except && p.connection != null && p.distanceToSqr(x, y, z) <= range * range)
                p.connection.send(new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
        }
    }

    /** Server levels show no particles themselves; clients get them through sendParticles. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    @Override public String toString() { return "ServerLevel[" + dimension().identifier() + "]"; }
}
