package dev.fentedor.skullgraves.store;

import com.mojang.logging.LogUtils;

import dev.fentedor.skullgraves.grave.SkullGraveEntity;
import dev.fentedor.skullgraves.registry.ModEntities;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Restores the skull entity for graves whose record still holds contents but whose entity is gone.
 *
 * <p>When a chunk loads, the records whose position lies in it and that have not been seen alive
 * for a while are queued and checked after a short delay. A slow periodic sweep over all records
 * backs this up. A check only spawns a skull where the chunk is loaded and no entity with the
 * grave's uuid exists.
 */
public final class GraveRespawner {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Ticks to wait after a chunk loads before checking its graves. */
    private static final int CHECK_DELAY_TICKS = 20 * 5;

    /** How recently a grave must have been seen alive before we leave it alone. */
    private static final int STALE_AFTER_TICKS = 20 * 10;

    /** How often the full sweep runs, as a backstop for anything that slips past the chunk hooks. */
    private static final int SWEEP_INTERVAL_TICKS = 20 * 10;

    /**
     * One static FIFO queue for all levels. Every due time is enqueue time plus the same delay, so
     * the head is the earliest and the drain loop can stop at the first one not yet due.
     */
    private static final Deque<PendingCheck> PENDING = new ArrayDeque<>();

    private record PendingCheck(UUID graveId, long dueGameTime) {}

    /** Queues the graves affected by a chunk loading. */
    public static void onChunkLoad(ServerLevel level, ChunkPos chunk) {
        GraveStore store = GraveStore.get(level);
        if (store == null) {
            return;
        }
        long now = level.getGameTime();
        for (GraveRecord record : store.inChunk(level.dimension(), chunk)) {
            // A recently seen grave is not queued at all; check() repeats this test when the entry
            // runs.
            if (now - record.lastSeenGameTime() < STALE_AFTER_TICKS) {
                continue;
            }
            PENDING.add(new PendingCheck(record.graveId(), now + CHECK_DELAY_TICKS));
        }
    }

    /** Runs due checks, plus a slow full sweep as a backstop. */
    public static void onServerTick(MinecraftServer server) {
        // The overworld clock drives every due time and the sweep interval.
        long now = server.overworld().getGameTime();

        if (!PENDING.isEmpty()) {
            GraveStore store = GraveStore.get(server);
            while (!PENDING.isEmpty() && PENDING.peek().dueGameTime() <= now) {
                check(server, store, PENDING.poll().graveId(), now);
            }
        }

        // Fires on game ticks that are multiples of 200, so roughly every ten seconds.
        if (now % SWEEP_INTERVAL_TICKS == 0) {
            sweep(server, now);
        }
    }

    /** Walks every record and restores any that are missing their entity. */
    private static void sweep(MinecraftServer server, long now) {
        GraveStore store = GraveStore.get(server);
        // Ids are copied first so changes to the store during the checks cannot disturb this
        // iteration.
        for (UUID graveId : List.copyOf(
                store.all().stream().map(GraveRecord::graveId).toList())) {
            check(server, store, graveId, now);
        }
    }

    private static void check(MinecraftServer server, GraveStore store, UUID graveId, long now) {
        GraveRecord record = store.get(graveId);
        if (record == null) {
            // Removed between being queued and running.
            return;
        }

        // Seen alive recently: whatever we would find already exists.
        if (now - record.lastSeenGameTime() < STALE_AFTER_TICKS) {
            return;
        }

        // A record with nothing in it needs no skull.
        if (record.isFullyEmpty()) {
            return;
        }

        ServerLevel level = server.getLevel(record.dimension());
        if (level == null) {
            return;
        }

        // Only act where the chunk is actually loaded, so we never load or generate it.
        ChunkPos chunk = record.chunk();
        if (!level.hasChunk(chunk.x(), chunk.z())) {
            return;
        }

        if (level.getEntity(graveId) != null) {
            // Entity already present.
            return;
        }

        Vec3 pos = record.position();
        SkullGraveEntity grave = new SkullGraveEntity(ModEntities.skullGrave(), level);
        grave.initialisePlacement(pos);
        // The grave's uuid must be set before adding, so later getEntity(graveId) lookups find
        // this skull.
        grave.setUUID(graveId);
        grave.attachRecord(record);
        if (level.addFreshEntity(grave)) {
            // Count it as seen immediately, or the next sweep would try to spawn a duplicate before
            // the new entity has ticked once.
            record.touch(now);
            LOGGER.info("Restored a missing skull for grave {} at {} in {}", graveId, pos, record.dimension().identifier());
        }
    }

    /** Clears the in-memory queue. */
    public static void onServerStopped() {
        // The queue is static, so without this it would outlive the server within the same JVM.
        PENDING.clear();
    }

    private GraveRespawner() {}
}
