package dev.fentedor.skullgraves.store;

import dev.fentedor.skullgraves.grave.GraveEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One grave: every item Skull Graves still holds on a player's behalf, plus the facts about it.
 *
 * <p>The record holds the contents; the skull entity is only a face for it, so removing the entity
 * does not remove the contents.
 *
 * <h3>Entries keep their identity</h3>
 * Every entry gets a stable {@code entryId}, assigned once and never reused. Internally everything
 * indexes <em>by id</em>, never by list position, so removing one entry leaves the other ids
 * untouched.
 *
 * <h3>Contents this build does not understand survive</h3>
 * An entry that does not decode into a {@link GraveEntry} is kept as raw NBT and written back out
 * unchanged; see {@link StoredEntry}.
 *
 * <p>Mutating any persisted field flags the owning {@link GraveStore} dirty immediately, so no
 * caller has to remember to persist an edit.
 */
public final class GraveRecord {
    private static final String KEY_ID = "Id";
    private static final String KEY_OWNER = "Owner";
    private static final String KEY_OWNER_NAME = "OwnerName";
    private static final String KEY_CREATED = "Created";
    private static final String KEY_CREATED_REAL = "CreatedReal";
    private static final String KEY_DIMENSION = "Dimension";
    private static final String KEY_X = "X";
    private static final String KEY_Y = "Y";
    private static final String KEY_Z = "Z";
    private static final String KEY_LAST_SEEN = "LastSeen";
    private static final String KEY_XP = "Xp";
    private static final String KEY_NEXT_ENTRY_ID = "NextEntryId";
    private static final String KEY_ENTRIES = "Entries";

    private final UUID graveId;
    /** {@code null} for a grave with no player to deliver to. */
    private final @Nullable UUID ownerId;
    private final String ownerName;
    private final long createdGameTime;
    /** Wall-clock time of creation; real elapsed time is wall-clock now minus this value. */
    private long createdEpochMillis;

    /** LinkedHashMap so iteration order is the order things were added. */
    private final Map<Integer, StoredEntry> entries = new LinkedHashMap<>();
    /** Next id to hand out; ids only ever grow, so an id a client already holds keeps its meaning. */
    private int nextEntryId;
    private int experience;

    /**
     * Mutable. {@link GraveStore#reindex} keeps the per-chunk index in step when the position or
     * dimension changes.
     */
    private ResourceKey<Level> dimension;
    private double x;
    private double y;
    private double z;
    private long lastSeenGameTime;

    /** Back-pointer so {@link #dirty()} works from anywhere. Null until attached to a store. */
    @Nullable
    GraveStore store;

    private GraveRecord(
            UUID graveId,
            @Nullable UUID ownerId,
            String ownerName,
            long createdGameTime,
            ResourceKey<Level> dimension,
            double x,
            double y,
            double z,
            long lastSeenGameTime) {
        this.graveId = graveId;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.createdGameTime = createdGameTime;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.lastSeenGameTime = lastSeenGameTime;
    }

    /** Creates a record and stamps both clocks. Use this, not the constructor, so they agree. */
    public static GraveRecord create(
            UUID graveId,
            @Nullable UUID ownerId,
            String ownerName,
            ResourceKey<Level> dimension,
            Vec3 pos,
            long gameTime) {
        // The same game time fills both created and last-seen, so a new grave counts as just seen
        // and the respawner leaves it alone at first.
        GraveRecord record = new GraveRecord(
                graveId, ownerId, ownerName, gameTime, dimension, pos.x, pos.y, pos.z, gameTime);
        // Only the game clock goes through the constructor; the real clock is stamped here.
        record.createdEpochMillis = System.currentTimeMillis();
        return record;
    }

    public UUID graveId() {
        return graveId;
    }

    public @Nullable UUID ownerId() {
        return ownerId;
    }

    public String ownerName() {
        return ownerName;
    }

    public long createdGameTime() {
        return createdGameTime;
    }

    /** Real wall-clock millis at creation. */
    public long createdEpochMillis() {
        return createdEpochMillis;
    }

    /** How long this grave has existed, in real milliseconds. */
    public long ageMillis() {
        // Clamped at zero so a wall clock that moved backwards never yields a negative age.
        return Math.max(0, System.currentTimeMillis() - createdEpochMillis);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public ChunkPos chunk() {
        // Floor before the shift so negative coordinates land in the right chunk. x = -0.5 floors
        // to -1, and -1 >> 4 = -1. A plain cast would give 0. x = 17.9 gives 17 >> 4 = 1.
        return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /** Game-time the entity was last observed alive — the respawner's "do I need to restore one". */
    public long lastSeenGameTime() {
        return lastSeenGameTime;
    }

    /** True while this record belongs to a {@link GraveStore}. */
    public boolean isAttached() {
        return store != null;
    }

    public int experience() {
        return experience;
    }

    /** How many <em>readable</em>, non-empty stacks the grave holds. */
    public int itemCount() {
        int count = 0;
        for (StoredEntry stored : entries.values()) {
            // A resolved entry always has a non-null entry(), so stack() is reachable here.
            if (stored.isResolved() && !stored.entry().stack().isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /** Held-but-unreadable entries. */
    public int unreadableCount() {
        int count = 0;
        for (StoredEntry stored : entries.values()) {
            if (!stored.isResolved()) {
                count++;
            }
        }
        return count;
    }

    /** True when there is nothing readable left to take and no experience. */
    public boolean isEmpty() {
        // Unreadable entries do not count here, so a grave holding only unreadable entries is
        // empty but not fully empty.
        return itemCount() == 0 && experience <= 0;
    }

    /** True when the record holds no entries at all, readable or not, and no experience. */
    public boolean isFullyEmpty() {
        return entries.isEmpty() && experience <= 0;
    }

    /**
     * An immutable copy, so the record can be changed while a caller walks the result.
     */
    public List<StoredEntry> snapshot() {
        return List.copyOf(entries.values());
    }

    /** Fetch by id, or {@code null} if absent. Ids are stable, so this is safe to call repeatedly. */
    public @Nullable StoredEntry entry(int entryId) {
        return entries.get(entryId);
    }

    public int addEntry(GraveEntry entry) {
        int id = nextEntryId++;
        entries.put(id, StoredEntry.resolved(id, entry));
        dirty();
        return id;
    }

    /** Stores an entry exactly as given, without decoding it. */
    public int addRawEntry(CompoundTag raw) {
        int id = nextEntryId++;
        // Copied so later edits to the caller's tag do not change what is stored.
        entries.put(id, StoredEntry.unreadable(id, raw.copy()));
        dirty();
        return id;
    }

    /** Used by {@link #load} and {@link #fromLegacy} to rebuild records keeping the ids they were saved with. */
    private void addStored(StoredEntry stored) {
        entries.put(stored.id(), stored);
        // Keeps the counter past every id seen. Loaded ids 3 and 7 leave nextEntryId at 8, so a
        // later add never reuses an id.
        nextEntryId = Math.max(nextEntryId, stored.id() + 1);
    }

    /** Removes one entry outright. */
    public boolean removeEntry(int entryId) {
        boolean removed = entries.remove(entryId) != null;
        if (removed) {
            dirty();
        }
        return removed;
    }

    /**
     * Updates a stack after a partial reclaim. An empty {@code remainder} removes the entry. A
     * non-empty remainder only replaces a resolved entry; an unknown id is ignored.
     */
    public void replaceStack(int entryId, ItemStack remainder) {
        StoredEntry stored = entries.get(entryId);
        if (stored == null) {
            return;
        }
        if (remainder.isEmpty()) {
            // An empty remainder removes the entry whether or not it is resolved.
            entries.remove(entryId);
        } else if (stored.isResolved()) {
            GraveEntry previous = stored.entry();
            entries.put(entryId, StoredEntry.resolved(
                    entryId, new GraveEntry(previous.sourceId(), previous.slot(), remainder)));
        }
        dirty();
    }

    public void addExperience(int amount) {
        if (amount <= 0) {
            return;
        }
        experience += amount;
        dirty();
    }

    /** Takes up to {@code amount} and returns what was actually taken. */
    public int takeExperience(int amount) {
        // Negative requests take nothing, and the amount is capped at what is held. Holding 5 and
        // asking for 8 returns 5 and leaves 0.
        int taken = Math.min(Math.max(0, amount), experience);
        if (taken > 0) {
            experience -= taken;
            dirty();
        }
        return taken;
    }

    /** Moves the record and keeps the chunk index consistent. */
    public void setPosition(ResourceKey<Level> dimension, double x, double y, double z) {
        // Captured before the fields change, because chunk() reads the current x and z.
        ChunkPos before = chunk();
        ResourceKey<Level> beforeDimension = this.dimension;

        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;

        // The index is touched only while attached, and only when the bucket key actually changes.
        if (store != null && (!beforeDimension.equals(dimension) || !before.equals(chunk()))) {
            store.reindex(this, beforeDimension, before);
        }
        dirty();
    }

    /** Records that a live entity was observed, deferring the respawner's need to act. */
    public void touch(long gameTime) {
        this.lastSeenGameTime = gameTime;
        dirty();
    }

    /**
     * Squared distance avoids a square root; compare it against a squared radius.
     */
    public double distanceSqrTo(double ox, double oy, double oz) {
        double dx = x - ox;
        double dy = y - oy;
        double dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * A no-op while detached; the edit is persisted once the record is attached to a store and
     * saved.
     */
    private void dirty() {
        if (store != null) {
            store.setDirty();
        }
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.store(KEY_ID, UUIDUtil.CODEC, graveId);
        // The owner is omitted when null; load reads a missing owner back as null.
        if (ownerId != null) {
            tag.store(KEY_OWNER, UUIDUtil.CODEC, ownerId);
        }
        tag.putString(KEY_OWNER_NAME, ownerName);
        tag.putLong(KEY_CREATED, createdGameTime);
        tag.putLong(KEY_CREATED_REAL, createdEpochMillis);
        tag.putString(KEY_DIMENSION, dimension.identifier().toString());
        tag.putDouble(KEY_X, x);
        tag.putDouble(KEY_Y, y);
        tag.putDouble(KEY_Z, z);
        tag.putLong(KEY_LAST_SEEN, lastSeenGameTime);
        tag.putInt(KEY_XP, experience);
        tag.putInt(KEY_NEXT_ENTRY_ID, nextEntryId);
        ListTag list = new ListTag();
        for (StoredEntry stored : entries.values()) {
            list.add(stored.save(registries));
        }
        tag.put(KEY_ENTRIES, list);
        return tag;
    }

    /**
     * Rebuilds a detached record. An entry that does not decode is kept as an unreadable entry
     * rather than dropped.
     */
    public static GraveRecord load(HolderLookup.Provider registries, CompoundTag tag) {
        GraveRecord record = new GraveRecord(
                tag.read(KEY_ID, UUIDUtil.CODEC).orElseThrow(),
                tag.read(KEY_OWNER, UUIDUtil.CODEC).orElse(null),
                tag.getStringOr(KEY_OWNER_NAME, ""),
                tag.getLongOr(KEY_CREATED, 0L),
                readDimension(tag.getStringOr(KEY_DIMENSION, "")),
                tag.getDoubleOr(KEY_X, 0.0),
                tag.getDoubleOr(KEY_Y, 0.0),
                tag.getDoubleOr(KEY_Z, 0.0),
                tag.getLongOr(KEY_LAST_SEEN, 0L));
        record.experience = tag.getIntOr(KEY_XP, 0);
        // Read before the entries so that entries without their own id get fallback ids past the
        // saved counter.
        record.nextEntryId = tag.getIntOr(KEY_NEXT_ENTRY_ID, 0);
        record.createdEpochMillis = tag.contains(KEY_CREATED_REAL)
                ? tag.getLongOr(KEY_CREATED_REAL, 0L)
                // A record written without a real-time stamp starts its real clock now.
                : System.currentTimeMillis();
        ListTag list = tag.getListOrEmpty(KEY_ENTRIES);
        for (int i = 0; i < list.size(); i++) {
            // The fallback is the current counter, and addStored bumps it. Two id-less entries on
            // a fresh counter of 0 get ids 0 and 1.
            record.addStored(StoredEntry.load(registries, list.getCompoundOrEmpty(i), record.nextEntryId));
        }
        return record;
    }

    /** Builds a record from a legacy per-grave tag, placed at the given dimension and position. */
    public static GraveRecord fromLegacy(
            HolderLookup.Provider registries,
            UUID graveId,
            CompoundTag legacy,
            ResourceKey<Level> dimension,
            Vec3 pos,
            long gameTime) {
        GraveRecord record = new GraveRecord(
                graveId,
                legacy.read(KEY_OWNER, UUIDUtil.CODEC).orElse(null),
                legacy.getStringOr(KEY_OWNER_NAME, ""),
                legacy.contains(KEY_CREATED) ? legacy.getLongOr(KEY_CREATED, 0L) : gameTime,
                dimension,
                pos.x,
                pos.y,
                pos.z,
                gameTime);
        // Legacy tags carry no real-time stamp, so the real clock starts at import.
        record.createdEpochMillis = System.currentTimeMillis();
        record.experience = legacy.getIntOr(KEY_XP, 0);
        ListTag list = legacy.getListOrEmpty(KEY_ENTRIES);
        for (int i = 0; i < list.size(); i++) {
            record.addStored(StoredEntry.load(registries, list.getCompoundOrEmpty(i), record.nextEntryId));
        }
        return record;
    }

    private static ResourceKey<Level> readDimension(String raw) {
        Identifier location = Identifier.tryParse(raw);
        // An unparseable dimension string falls back to the overworld instead of failing the load.
        return location == null ? Level.OVERWORLD : ResourceKey.create(Registries.DIMENSION, location);
    }

    /** Entries this build can actually deliver. Unreadable ones are deliberately excluded. */
    public List<StoredEntry> deliverable() {
        List<StoredEntry> out = new ArrayList<>();
        for (StoredEntry stored : entries.values()) {
            if (stored.isResolved() && !stored.entry().stack().isEmpty()) {
                out.add(stored);
            }
        }
        return out;
    }
}
