package dev.fentedor.skullgraves.collect;

import com.mojang.logging.LogUtils;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;
import dev.fentedor.skullgraves.network.AbortCollectionPayload;
import dev.fentedor.skullgraves.network.StartCollectionPayload;
import dev.fentedor.skullgraves.platform.Services;
import dev.fentedor.skullgraves.store.GraveRecord;
import dev.fentedor.skullgraves.store.StoredEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Authoritative side of an animated collection. The plan (destination slots) is fixed at start, but each delivery
 * is resolved at <em>landing</em> time against the player's <em>current</em> inventory.
 *
 * <p>Deliveries are tracked per-flight, so {@link #tick()} drains every overdue landing. If the player dies,
 * leaves, changes dimension or walks out of range, the collection aborts and undelivered stacks stay in the record.
 */
public final class ServerCollection {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final SkullGraveEntity grave;
    private final ServerPlayer player;
    private final CollectionPlan plan;
    private final boolean[] settled;
    private final List<Integer> deferredDropIds = new ArrayList<>();
    private int tick;
    private boolean finished;

    public ServerCollection(SkullGraveEntity grave, ServerPlayer player, List<StoredEntry> entries, int xp) {
        this.grave = grave;
        this.player = player;
        this.plan = CollectionPlanner.plan(player, entries, xp, grave.getRandom());
        // Indexed like flights and deliveries, which the planner builds in the same order.
        this.settled = new boolean[plan.deliveries().size()];
    }

    public void start() {
        Services.platform().sendToPlayersTracking(grave,
                new StartCollectionPayload(grave.getId(), player.getId(), plan.totalTicks(), plan.flights()));
    }

    public void tick() {
        if (finished) return;
        if (shouldAbort()) {
            abort();
            return;
        }
        for (int i = 0; i < plan.flights().size(); i++) {
            if (settled[i]) continue;
            FlightSpec spec = plan.flights().get(i);
            // Equality fires the launch sound once, but only if the tick is not skipped; an abort
            // ends the loop anyway.
            if (tick == spec.startTick()) {
                grave.playLaunchSound();
            }
            // The >= check means a landing that was missed is still delivered on a later tick.
            if (tick >= spec.landingTick()) {
                settled[i] = true;
                deliver(plan.deliveries().get(i));
            }
        }
        // Runs on the same tick as the final landings, after they have been processed.
        if (tick >= plan.totalTicks()) {
            flushDrops();
            finished = true;
        }
        tick++;
    }

    /** Abort if the player died/left, changed dimension, or walked too far from the grave. */
    private boolean shouldAbort() {
        if (!player.isAlive() || player.isRemoved()) return true;
        if (player.level() != grave.level()) return true;
        double max = SkullgravesConfig.maxCollectDistance;
        // Compared squared to avoid a square root.
        return player.distanceToSqr(grave) > max * max;
    }

    /**
     * Resolves an entry against the player's live inventory. If the preferred slot is now occupied the stack goes to
     * any free inventory space; an entry that cannot be fully placed is deferred to a ground spill at the end.
     */
    private void deliver(CollectionPlan.Delivery delivery) {
        GraveRecord record = grave.record();
        // With no record there is nothing to deliver, but the flight stays settled and is not
        // retried.
        if (record == null) return;
        if (delivery.isXp()) {
            // Clamp to what the store still holds; the store is the source of truth.
            int granted = record.takeExperience(delivery.xpAmount());
            if (granted > 0) player.giveExperiencePoints(granted);
            return;
        }
        StoredEntry stored = record.entry(delivery.entryId());
        if (stored == null) return;
        if (!GraveDelivery.toPlayer(player, record, stored, delivery.destSlot())) {
            // Only partly placed or unresolved entries are deferred; they spill once at the end
            // instead of on every landing.
            deferredDropIds.add(delivery.entryId());
        }
    }

    /** Spills every deferred entry on the ground at the player, once. */
    private void flushDrops() {
        GraveRecord record = grave.record();
        if (record == null) return;
        // Spills just below eye level so the items land at the player rather than at the grave.
        Vec3 at = new Vec3(player.getX(), player.getEyeY() - 0.3, player.getZ());
        for (int entryId : deferredDropIds) {
            StoredEntry stored = record.entry(entryId);
            if (stored == null) continue;
            GraveDelivery.toGround(player.level(), record, stored, at, null);
        }
        deferredDropIds.clear();
    }

    /**
     * Stops the collection without delivering anything further. Undelivered stacks remain in the record.
     */
    public void abort() {
        if (finished) return;
        finished = true;
        // Deferred entries are dropped from the list without spilling, so they stay in the record
        // for a later collection.
        deferredDropIds.clear();
        Services.platform().sendToPlayersTracking(grave, new AbortCollectionPayload(grave.getId()));
    }

    public boolean isFinished() {
        return finished;
    }
}
