package dev.fentedor.skullgraves.store;

import com.mojang.logging.LogUtils;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.collect.GraveDelivery;
import dev.fentedor.skullgraves.grave.GraveEffects;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * {@code gravesPerPlayer} enforcement. Brings an owner back under the cap per the configured
 * {@link SkullgravesConfig.OverflowBehavior} after a new grave is stored (0 = unbounded).
 */
public final class GraveLimits {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Hard cap on overflow iterations per enforcement. Reaching it means something is
     * pathological: log loudly and move on rather than hang the tick. */
    private static final int MAX_OVERFLOW_PASSES = 64;

    private GraveLimits() {
    }

    /**
     * Whether {@code owner} already holds {@code gravesPerPlayer} graves. Always false with
     * the cap at 0 (unbounded).
     */
    public static boolean atLimit(GraveStore store, UUID owner) {
        int limit = SkullgravesConfig.gravesPerPlayer;
        if (limit <= 0) return false;
        return countOwned(store, owner) >= limit;
    }

    /** Live grave count for {@code owner}. */
    public static int countOwned(GraveStore store, UUID owner) {
        return store.byOwner(owner).size();
    }

    /**
     * Enforces the cap after {@code fresh} was stored. Does nothing for
     * {@link SkullgravesConfig.OverflowBehavior#BLOCK_NEW}.
     */
    public static void resolveOverflow(MinecraftServer server, GraveStore store, GraveRecord fresh) {
        int limit = SkullgravesConfig.gravesPerPlayer;
        if (limit <= 0) return;
        UUID owner = fresh.ownerId();
        if (owner == null) return; // an ownerless grave sits outside the per-player cap
        SkullgravesConfig.OverflowBehavior behaviour = SkullgravesConfig.overflowBehavior;
        if (behaviour == SkullgravesConfig.OverflowBehavior.BLOCK_NEW) return;
        // Each pass removes at most one grave, so the pass cap also bounds how far over the limit
        // one call can fix: 64 extras. A grave that would not empty is kept and not tried again.
        Set<UUID> tried = new HashSet<>();
        tried.add(fresh.graveId());
        for (int pass = 0; pass < MAX_OVERFLOW_PASSES; pass++) {
            List<GraveRecord> owned = store.byOwner(owner);
            // The fresh grave is counted here, so with a limit of 3 the loop stops once three
            // graves remain including it.
            if (owned.size() <= limit) return;
            GraveRecord oldest = oldestOther(owned, tried);
            // Reached only when every grave listed is the fresh one or one already tried, yet the
            // count is over the limit.
            if (oldest == null) return; // only the new grave remains; nothing to consolidate
            tried.add(oldest.graveId());
            if (behaviour == SkullgravesConfig.OverflowBehavior.MERGE_INTO_NEWEST) {
                merge(server, store, oldest, fresh);
            } else {
                breakOldest(server, store, oldest);
            }
        }
        LOGGER.error("Gave up bringing {} back under the {}-grave limit after {} passes",
                fresh.ownerName(), limit, MAX_OVERFLOW_PASSES);
    }

    /** The owner's oldest grave not in {@code exclude} (tie-break: first in list order). */
    @Nullable
    private static GraveRecord oldestOther(List<GraveRecord> owned, Set<UUID> exclude) {
        GraveRecord oldest = null;
        for (GraveRecord record : owned) {
            // Compared by id, not reference, since byOwner may return a different record object
            // for the same grave.
            if (exclude.contains(record.graveId())) continue;
            // Strict less-than keeps the first of equal ages.
            if (oldest == null || record.createdGameTime() < oldest.createdGameTime()) {
                oldest = record;
            }
        }
        return oldest;
    }

    /** Moves every entry, resolved or raw, and the experience into {@code into}. */
    private static void merge(MinecraftServer server, GraveStore store, GraveRecord from, GraveRecord into) {
        int moved = 0;
        for (StoredEntry stored : from.snapshot()) {
            if (!stored.isResolved()) {
                into.addRawEntry(stored.raw());
            } else {
                into.addEntry(stored.entry());
            }
            // Each entry is removed from the source after copying so it is never held by both
            // graves at once.
            from.removeEntry(stored.id());
            moved++;
        }
        // Taking the whole balance leaves the source at zero experience before it is dropped.
        int xp = from.takeExperience(from.experience());
        into.addExperience(xp);
        playBreakWhereItStood(server, from);
        store.remove(from.graveId());
        LOGGER.debug("Merged grave {} into {} ({} entries, {} xp)", from.graveId(), into.graveId(), moved, xp);
    }

    /**
     * Breaks the oldest grave open at its position and removes it. If it will not empty, the
     * grave is kept and the failure logged.
     */
    private static void breakOldest(MinecraftServer server, GraveStore store, GraveRecord record) {
        ServerLevel level = server.getLevel(record.dimension());
        if (level == null) {
            LOGGER.error("Cannot break grave {} for the per-player limit: dimension {} is not loaded",
                    record.graveId(), record.dimension().identifier());
            return;
        }
        ChunkPos chunk = record.chunk();
        // Loads the chunk synchronously so getEntity can see a grave that was out of range.
        level.getChunk(chunk.x(), chunk.z()); // force the chunk so the entity can be found
        Entity entity = level.getEntity(record.graveId());
        if (entity instanceof SkullGraveEntity grave) {
            // The entity handles its own emptying and record removal, so nothing more is done
            // here.
            grave.breakOpen();
            return;
        }
        // No entity to break: pour the contents out directly, then drop the record.
        Vec3 at = record.position().add(0.0, 0.21F, 0.0);
        for (StoredEntry stored : record.snapshot()) {
            GraveDelivery.toGround(level, record, stored, at, Vec3.ZERO);
        }
        int xp = record.takeExperience(record.experience());
        if (xp > 0) ExperienceOrb.award(level, at, xp);
        GraveEffects.breakBurst(level, at, level.getRandom());
        // Delivery may leave entries behind; the record is only dropped once nothing is left in
        // it, so items are never lost.
        if (record.isFullyEmpty()) {
            store.remove(record.graveId());
        } else {
            LOGGER.error("Grave {} would not empty while enforcing the per-player limit; keeping it",
                    record.graveId());
        }
    }

    /** Plays the break effect where the old grave stood. */
    private static void playBreakWhereItStood(MinecraftServer server, GraveRecord record) {
        ServerLevel level = server.getLevel(record.dimension());
        // An unloaded dimension just skips the effect; the merge itself still goes ahead.
        if (level == null) return;
        GraveEffects.breakBurst(level,
                record.position().add(0.0, 0.21F, 0.0), level.getRandom());
    }
}
