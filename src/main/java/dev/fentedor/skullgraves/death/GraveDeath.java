package dev.fentedor.skullgraves.death;

import com.mojang.logging.LogUtils;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.grave.GraveEntry;
import dev.fentedor.skullgraves.grave.GravePlacement;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;
import dev.fentedor.skullgraves.platform.Services;
import dev.fentedor.skullgraves.registry.ModEntities;
import dev.fentedor.skullgraves.store.GraveLimits;
import dev.fentedor.skullgraves.store.GraveRecord;
import dev.fentedor.skullgraves.store.GraveStore;
import dev.fentedor.skullgraves.store.StoredEntry;
import dev.fentedor.skullgraves.util.PlayerExperience;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Death handling shared by every loader: captures a snapshot before death
 * cleanup, records the cancelled vanilla experience drop, and builds the grave
 * from the remaining death drops. Cancelled experience that ends up in no
 * grave is scattered back as orbs.
 */
public final class GraveDeath {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Snapshots of captured deaths keyed by player uuid, consumed by
     * {@link #buildGrave}, {@link #onClone} or {@link #forget}.
     */
    private static final Map<UUID, DeathSnapshot> PENDING = new ConcurrentHashMap<>();

    /**
     * Captures what can only be captured before death cleanup: the player's
     * inventory slot map, experience, and position. No-op when Skullgraves is
     * disabled, the player is fake or a spectator, keep inventory is respected
     * and on, the dimension is blacklisted, or the grave limit blocks new graves.
     */
    public static void capture(ServerPlayer player) {
        // Every early return leaves no pending snapshot, so the later claimExperience and
        // buildGrave calls fall through to vanilla behaviour.
        if (!SkullgravesConfig.enabled) return;

        if (Services.platform().isFakePlayer(player)) return;

        if (player.isSpectator()) return;

        if (SkullgravesConfig.respectKeepInventory
                && player.level().getGameRules().get(GameRules.KEEP_INVENTORY)) return;
        if (SkullgravesConfig.dimensionBlacklist.contains(player.level().dimension().identifier().toString())) return;

        // checked before any provider snapshots, so a blocked death is left to vanilla.
        if (SkullgravesConfig.overflowBehavior == SkullgravesConfig.OverflowBehavior.BLOCK_NEW
                && isAtGraveLimit(player)) return;

        DeathSnapshot snapshot = new DeathSnapshot();
        Inventory inventory = player.getInventory();
        // The stacks are stored by reference, so drops that carry these same stack objects can be
        // matched by identity later.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) snapshot.slotByStack.put(stack, slot);
        }
        snapshot.totalExperience = PlayerExperience.total(player);
        snapshot.deathPos = player.position();
        snapshot.dimension = player.level().dimension();

        for (GraveContentProvider provider : GraveContentProviders.sorted()) {
            try {
                provider.snapshot(player, snapshot);
            } catch (Exception e) {
                // one misbehaving provider must not abort death handling.
                LOGGER.error("Grave content provider {} threw while snapshotting; skipping it", provider.id(), e);
            }
        }
        // This overwrites any stale snapshot left by an earlier death that was never consumed.
        PENDING.put(player.getUUID(), snapshot);
    }

    /**
     * Records the vanilla experience drop for a captured death.
     *
     * @return true if the vanilla drop should be cancelled.
     */
    public static boolean claimExperience(ServerPlayer player, int dropped) {
        // Returning false keeps the vanilla orb drop.
        if (SkullgravesConfig.xpMode == SkullgravesConfig.XpMode.NONE) return false;
        DeathSnapshot snapshot = PENDING.get(player.getUUID());
        // No snapshot was captured, so the death is vanilla and the experience is not touched.
        if (snapshot == null) return false;
        snapshot.vanillaXpDrop = dropped;
        snapshot.xpCancelled = true;
        return true;
    }

    /**
     * Builds the grave from the remaining death drops. Pops the player's
     * snapshot ({@link #capture} set it).
     *
     * @return true when the drops were taken, either into a grave or spilled
     *         at its position.
     */
    public static boolean buildGrave(ServerPlayer player, DamageSource source, Collection<ItemEntity> drops) {
        // The snapshot is removed before any check runs, so each captured death builds at most one
        // grave.
        DeathSnapshot snapshot = PENDING.remove(player.getUUID());
        if (snapshot == null) return false;

        // the player is no longer dying: no grave, vanilla drops as usual.
        if (!player.isDeadOrDying()) {
            refundExperience(player, snapshot);
            return false;
        }

        GraveCollectionContext ctx = new GraveCollectionContext(player, source, drops, snapshot);
        for (GraveContentProvider provider : GraveContentProviders.sorted()) {
            try {
                provider.collect(ctx);
            } catch (Exception e) {
                LOGGER.error("Grave content provider {} threw while collecting; skipping it", provider.id(), e);
            }
        }

        // Nothing was stored, so the cancelled experience is given back and vanilla handles the
        // drops.
        if (ctx.entries().isEmpty() && ctx.experience() <= 0) {
            refundExperience(player, snapshot);
            return false;
        }

        ServerLevel level = player.level();
        // The grave goes at the snapshot's position rather than the player's current one.
        Vec3 pos = GravePlacement.find(level, snapshot.deathPos);

        SkullGraveEntity grave = new SkullGraveEntity(ModEntities.skullGrave(), level);
        grave.initialisePlacement(pos);

        GraveStore store = GraveStore.get(level);
        GraveRecord record = store.create(GraveRecord.create(
                grave.getUUID(), player.getUUID(), player.getGameProfile().name(),
                level.dimension(), pos, level.getGameTime()));
        // Entries are added in the order the providers recorded them.
        for (GraveEntry entry : ctx.entries()) record.addEntry(entry);
        record.addExperience(ctx.experience());

        // a fresh record can exceed the grave limit; resolve the overflow now.
        GraveLimits.resolveOverflow(level.getServer(), store, record);

        grave.attachRecord(record);
        if (!level.addFreshEntity(grave)) {
            // spill the contents so nothing is lost.
            LOGGER.error("Could not spawn a grave for {}; spilling its contents at {}",
                    player.getGameProfile().name(), pos);
            spill(level, record, pos);
            // The record is kept if any stack failed to spawn, so its items survive in the store.
            if (record.isFullyEmpty()) store.remove(record.graveId());
            return true;
        }

        LOGGER.debug("Spawned grave for {} at {} with {} entries and {} xp",
                player.getGameProfile().name(), pos, ctx.entries().size(), ctx.experience());
        return true;
    }

    /**
     * Drops a record's resolved entries as real items at {@code pos} and
     * scatters its stored experience; the fallback when spawning a grave fails.
     */
    private static void spill(ServerLevel level, GraveRecord record, Vec3 pos) {
        for (StoredEntry stored : record.snapshot()) {
            // Unresolved and empty entries stay in the record.
            if (!stored.isResolved() || stored.entry().stack().isEmpty()) continue;

            // only stacks that actually spawned leave the record.
            ItemEntity item = new ItemEntity(level, pos.x, pos.y + 0.25, pos.z,
                    stored.entry().stack().copy());
            item.setDefaultPickUpDelay();
            // An entry is removed from the record only after its item entity was actually added to
            // the world.
            if (level.addFreshEntity(item)) record.removeEntry(stored.id());
        }

        // This takes the whole experience amount, leaving the record's experience at zero.
        int xp = record.takeExperience(record.experience());
        if (xp > 0) {
            ExperienceOrb.award(level, pos, xp);
        }
    }

    /**
     * true when the grave limit is reached for {@code player}.
     */
    private static boolean isAtGraveLimit(ServerPlayer player) {
        GraveStore store = GraveStore.get(player.level());
        // A missing store is treated as below the limit.
        return store != null && GraveLimits.atLimit(store, player.getUUID());
    }

    /**
     * Scatters the cancelled vanilla experience at the death position when no
     * grave took it.
     */
    private static void refundExperience(ServerPlayer player, DeathSnapshot snapshot) {
        // Nothing happens when no drop was cancelled or the cancelled amount is zero or less.
        if (!snapshot.xpCancelled || snapshot.vanillaXpDrop <= 0) return;
        ExperienceOrb.award(
                player.level(), snapshot.deathPos, snapshot.vanillaXpDrop);
        // Clearing the flag stops a second refund of the same experience.
        snapshot.xpCancelled = false;
    }

    /**
     * Called when {@code original} is cloned. If a snapshot is still pending,
     * it is dropped and the cancelled experience is scattered so it is not lost.
     */
    public static void onClone(ServerPlayer original) {
        // A snapshot still pending at clone time means buildGrave never consumed it.
        DeathSnapshot snapshot = PENDING.remove(original.getUUID());
        if (snapshot == null) return;
        refundExperience(original, snapshot);
    }

    /**
     * Drops any pending snapshot for the given player.
     */
    public static void forget(UUID playerId) {
        // The snapshot is dropped without any experience refund.
        PENDING.remove(playerId);
    }

    private GraveDeath() {
    }
}
