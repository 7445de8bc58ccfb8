package dev.fentedor.skullgraves.store;

import dev.fentedor.skullgraves.grave.GraveEntry;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * One grave entry, as persisted — decoded if this build understands it, otherwise held as raw NBT.
 *
 * <p>An entry that does not decode into a {@link GraveEntry} keeps its raw tag, which is written
 * back out unchanged, so its contents are not lost.
 *
 * <p>Exactly one of {@link #entry} / {@link #raw} is set.
 */
public record StoredEntry(int id, @Nullable GraveEntry entry, @Nullable CompoundTag raw) {
    private static final String KEY_ID = "EntryId";

    public static StoredEntry resolved(int id, GraveEntry entry) {
        return new StoredEntry(id, entry, null);
    }

    public static StoredEntry unreadable(int id, CompoundTag raw) {
        return new StoredEntry(id, null, raw);
    }

    public boolean isResolved() {
        return entry != null;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        // The raw tag is copied so adding the id below never alters the held tag.
        CompoundTag tag = entry != null ? entry.save(registries) : raw.copy();
        tag.putInt(KEY_ID, id);
        return tag;
    }

    /** {@code fallbackId} is used when the tag carries no entry id of its own. */
    public static StoredEntry load(HolderLookup.Provider registries, CompoundTag tag, int fallbackId) {
        // A tag without its own entry id takes the caller's fallback id.
        int id = tag.contains(KEY_ID) ? tag.getIntOr(KEY_ID, 0) : fallbackId;
        GraveEntry entry = GraveEntry.load(registries, tag);
        // An undecodable tag is kept whole, including any id field, and written back out as it
        // came.
        return entry != null ? resolved(id, entry) : unreadable(id, tag);
    }
}
