package dev.fentedor.skullgraves.store;

import dev.fentedor.skullgraves.SkullgravesConfig;

import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * "A grave has outlived its {@code despawnTime}" check, shared by the loader tick loops so
 * the rule is written once.
 */
public final class GraveExpiry {

    /** Checked every ten seconds. */
    private static final int SWEEP_INTERVAL_TICKS = 20 * 10;

    /** End of a server tick. Cheap: most calls return early. */
    public static void onServerTick(MinecraftServer server) {
        int seconds = SkullgravesConfig.despawnTime;
        if (seconds <= 0) return;                      // 0 = unbounded
        long time = server.overworld().getGameTime();
        // With 200-tick sweeps, a grave can outlive its limit by up to ten seconds.
        if (time % SWEEP_INTERVAL_TICKS != 0) return;

        GraveStore store = GraveStore.get(server);
        // Seconds to ticks at 20 per second, in long so large configs don't overflow; 300 s gives
        // 6000 ticks.
        long limit = seconds * 20L;
        // A copy, since removing from the store while walking its live view would break the
        // iteration.
        for (GraveRecord record : List.copyOf(store.all())) {
            if (time - record.createdGameTime() < limit) continue;
            // Logged before removal so the contents are still readable in the audit line.
            GraveLog.contents("despawn", "despawnTime=" + seconds + "s", record);
            store.remove(record.graveId());
        }
    }

    private GraveExpiry() {
    }
}
