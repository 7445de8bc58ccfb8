package dev.fentedor.skullgraves.store;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * The durable, authoritative record of every grave.
 *
 * <p>Stored as overworld {@link SavedData}, so it is saved with
 * the world and is <em>not</em> chunk-scoped: chunk unloading never drops it.
 */
public final class GraveStore extends SavedData {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Saved-data id, also the legacy file name {@code <world>/data/skullgraves_graves.dat}. */
    public static final String FILE_ID = "skullgraves_graves";

    private static final int SCHEMA_VERSION = 2;
    private static final String KEY_VERSION = "Version";
    private static final String KEY_GRAVES = "Graves";

    /**
     * Decoding goes to the loading constructor, which only stashes the tag; encoding goes through
     * serialize().
     */
    private static final Codec<GraveStore> CODEC = CompoundTag.CODEC.xmap(GraveStore::new, GraveStore::serialize);

    public static final SavedDataType<GraveStore> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(FILE_ID), GraveStore::new, CODEC, null);

    /** Captured at load time, parsed only once a registry provider exists (see {@link #hydrate}). */
    private CompoundTag pendingTag;

    private HolderLookup.Provider registries;

    /** True when this instance was created from disk rather than freshly. Guards the importers. */
    private final boolean loadedFromDisk;

    /** Whether the legacy import has already been attempted, so it runs only once. */
    private boolean legacyChecked;

    private final Map<UUID, GraveRecord> records = new LinkedHashMap<>();
    /** Saved records that could not be read, written back as they were so no save drops them. */
    private final List<Tag> unreadableRecords = new ArrayList<>();
    /** dimension -> packed chunk -> graves whose <em>current</em> position lies in that chunk. */
    private final Map<ResourceKey<Level>, Map<Long, Set<UUID>>> byChunk = new HashMap<>();

    public GraveStore() {
        this.loadedFromDisk = false;
    }

    private GraveStore(CompoundTag tag) {
        this.loadedFromDisk = true;
        // Copied so the held tag is independent of the one passed in.
        this.pendingTag = tag.copy();
    }

    /**
     * The store for this server's overworld.
     *
     * <p>Parsing the saved tag needs a registry provider, so it is deferred into {@link #hydrate},
     * which runs here on access. A freshly created store also tries once to import the legacy
     * saved-data file.
     */
    public static GraveStore get(MinecraftServer server) {
        GraveStore store = server.overworld()
                .getDataStorage()
                .computeIfAbsent(TYPE);
        // Runs on every access, but pendingTag is cleared after the first parse, so the tag is
        // read once.
        store.hydrate(server.registryAccess());

        // Importers are not a second load path and must not become one.
        if (!store.loadedFromDisk && !store.legacyChecked) {
            store.legacyChecked = true;
            Path legacyFile = server.getWorldPath(LevelResource.DATA).resolve(FILE_ID + ".dat");
            if (Files.isRegularFile(legacyFile)) {
                try {
                    // The legacy file wraps the grave data in a "data" compound.
                    store.read(
                            NbtIo.readCompressed(legacyFile, NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("data"),
                            server.registryAccess());
                    store.setDirty();
                    LOGGER.info("Imported {} graves from the 1.21.1 saved-data file", store.records.size());
                } catch (IOException e) {
                    LOGGER.error("Could not import legacy grave data from {}", legacyFile, e);
                }
            }
        }
        return store;
    }

    /** The store for a server-side level, or {@code null} on the client or without a server. */
    public static @Nullable GraveStore get(Level level) {
        if (level.isClientSide()) {
            return null;
        }
        MinecraftServer server = level.getServer();
        return server == null ? null : get(server);
    }

    public @Nullable GraveRecord get(UUID graveId) {
        return records.get(graveId);
    }

    public Collection<GraveRecord> all() {
        return Collections.unmodifiableCollection(records.values());
    }

    public List<GraveRecord> byOwner(UUID ownerId) {
        List<GraveRecord> out = new ArrayList<>();
        for (GraveRecord record : records.values()) {
            if (ownerId.equals(record.ownerId())) {
                out.add(record);
            }
        }
        return out;
    }

    public List<GraveRecord> inDimension(ResourceKey<Level> dimension) {
        List<GraveRecord> out = new ArrayList<>();
        for (GraveRecord record : records.values()) {
            if (record.dimension().equals(dimension)) {
                out.add(record);
            }
        }
        return out;
    }

    /** Graves whose current position lies in {@code chunk}. Used by the respawner on chunk load. */
    public List<GraveRecord> inChunk(ResourceKey<Level> dimension, ChunkPos chunk) {
        // Queries pass create=false so lookups never leave empty buckets behind.
        Set<UUID> ids = chunkBucket(dimension, chunk, false);
        if (ids == null || ids.isEmpty()) {
            return List.of();
        }
        List<GraveRecord> out = new ArrayList<>(ids.size());
        for (UUID id : ids) {
            GraveRecord record = records.get(id);
            if (record != null) {
                out.add(record);
            }
        }
        return out;
    }

    /** Adds a record and attaches it to this store. A record with the same uuid is replaced. */
    public GraveRecord create(GraveRecord record) {
        GraveRecord replaced = records.put(record.graveId(), record);
        if (replaced != null) {
            unindex(replaced, replaced.dimension(), replaced.chunk());
            replaced.store = null;
        }
        record.store = this;
        index(record);
        setDirty();
        return record;
    }

    /** Removes a record and detaches it. Returns {@code false} if no record had that uuid. */
    public boolean remove(UUID graveId) {
        GraveRecord record = records.remove(graveId);
        if (record == null) {
            return false;
        }
        // Unindexed at its current position before detaching, matching where index() placed it.
        unindex(record, record.dimension(), record.chunk());
        record.store = null;
        setDirty();
        return true;
    }

    private void index(GraveRecord record) {
        chunkBucket(record.dimension(), record.chunk(), true).add(record.graveId());
    }

    private void unindex(GraveRecord record, ResourceKey<Level> dimension, ChunkPos chunk) {
        Set<UUID> bucket = chunkBucket(dimension, chunk, false);
        if (bucket == null) {
            return;
        }
        bucket.remove(record.graveId());
        // Empty buckets are dropped so the index does not keep entries for chunks that no longer
        // hold graves.
        if (bucket.isEmpty()) {
            Map<Long, Set<UUID>> perDimension = byChunk.get(dimension);
            if (perDimension != null) {
                perDimension.remove(chunk.pack());
            }
        }
    }

    /** Moves a record between chunk buckets. Called when a grave changes chunk or dimension. */
    void reindex(GraveRecord record, ResourceKey<Level> fromDimension, ChunkPos fromChunk) {
        unindex(record, fromDimension, fromChunk);
        index(record);
    }

    private @Nullable Set<UUID> chunkBucket(ResourceKey<Level> dimension, ChunkPos chunk, boolean create) {
        Map<Long, Set<UUID>> perDimension = create
                ? byChunk.computeIfAbsent(dimension, key -> new HashMap<>())
                : byChunk.get(dimension);
        if (perDimension == null) {
            return null;
        }
        return create
                ? perDimension.computeIfAbsent(chunk.pack(), key -> new HashSet<>())
                : perDimension.get(chunk.pack());
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt(KEY_VERSION, SCHEMA_VERSION);
        ListTag list = new ListTag();
        for (GraveRecord record : records.values()) {
            list.add(record.save(registries));
        }
        list.addAll(unreadableRecords);
        tag.put(KEY_GRAVES, list);
        return tag;
    }

    private CompoundTag serialize() {
        // Before hydration the untouched loaded tag is written back, so a save at that point loses
        // nothing.
        return registries == null
                ? (pendingTag == null ? new CompoundTag() : pendingTag.copy())
                : save(new CompoundTag(), registries);
    }

    /** Called once a registry provider exists, to materialise what the loading constructor deferred. */
    private void hydrate(HolderLookup.Provider registries) {
        this.registries = registries;
        if (pendingTag != null) {
            read(pendingTag, registries);
            pendingTag = null;
        }
    }

    /**
     * Adds to the existing records; a duplicate uuid replaces the earlier record.
     */
    private void read(CompoundTag tag, HolderLookup.Provider registries) {
        int version = tag.getIntOr(KEY_VERSION, 0);
        // A newer schema is still read. Fields this build does not know are not kept.
        if (version > SCHEMA_VERSION) {
            // Load anyway, but say so.
            LOGGER.error(
                    "Grave store is version {} but this build understands {}. Loading anyway; downgrading may lose fields.",
                    version,
                    SCHEMA_VERSION);
        }

        ListTag list = tag.getListOrEmpty(KEY_GRAVES);
        for (int i = 0; i < list.size(); i++) {
            try {
                GraveRecord record = GraveRecord.load(registries, list.getCompoundOrEmpty(i));
                records.put(record.graveId(), record);
                record.store = this;
                index(record);
            } catch (Exception e) {
                // One bad record is logged and skipped rather than failing the whole file; its tag
                // is kept for the next save.
                LOGGER.error("Skipping an unreadable grave record at index {}", i, e);
                unreadableRecords.add(list.get(i));
            }
        }

        int unreadable = 0;
        for (GraveRecord record : records.values()) {
            unreadable += record.unreadableCount();
        }
        LOGGER.info(
                "Loaded {} grave records{}",
                records.size(),
                unreadable > 0 ? " (" + unreadable + " entries unreadable, preserved as-is)" : "");
    }

}
