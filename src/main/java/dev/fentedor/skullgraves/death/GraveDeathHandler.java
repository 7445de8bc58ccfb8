package dev.fentedor.skullgraves.death;

import com.mojang.logging.LogUtils;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.grave.GraveEntry;
import dev.fentedor.skullgraves.grave.GravePlacement;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;
import dev.fentedor.skullgraves.registry.ModEntities;
import dev.fentedor.skullgraves.store.GraveLimits;
import dev.fentedor.skullgraves.store.GraveRecord;
import dev.fentedor.skullgraves.store.GraveStore;
import dev.fentedor.skullgraves.store.StoredEntry;
import dev.fentedor.skullgraves.util.PlayerExperience;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

/**
 * Turns a player death into a {@link dev.fentedor.skullgraves.grave.SkullGraveEntity grave}:
 * providers snapshot the player's contents on death, claim them again at drop time, the claimed
 * entries become a {@link GraveRecord}, and a grave is spawned near the death position with the
 * drop event cancelled.
 *
 * <p>Drop handling runs at the configured {@link LivingDropsEvent} priority
 * ({@link SkullgravesConfig.DropsPriority}). The experience drop is cancelled separately at
 * {@link LivingExperienceDropEvent} and refunded if no grave absorbs it.
 */
@EventBusSubscriber(modid = "skullgraves")
public final class GraveDeathHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** One pending snapshot per dying player; handlers remove it once the drops event took over. */
    private static final Map<UUID, DeathSnapshot> PENDING = new ConcurrentHashMap<>();

    /**
     * LOWEST priority lets other mods cancel or change the death first; a cancelled death makes no
     * snapshot.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void onDeath(LivingDeathEvent event) {
        if (!SkullgravesConfig.enabled) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player instanceof FakePlayer) {
            return; // fake players never get graves
        }
        if (player.isSpectator()) {
            return;
        }
        if (SkullgravesConfig.respectKeepInventory
                && player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            return;
        }
        if (SkullgravesConfig.dimensionBlacklist.contains(
                player.level().dimension().location().toString())) {
            return;
        }
        // With BLOCK_NEW at the limit no snapshot is made, so the XP and drop handlers later do
        // nothing for this death.
        if (SkullgravesConfig.overflowBehavior == SkullgravesConfig.OverflowBehavior.BLOCK_NEW
                && isAtGraveLimit(player)) {
            // No grave this death: native drops stay untouched.
            return;
        }
        // Record the inventory slot of every non-empty stack.
        DeathSnapshot snapshot = new DeathSnapshot();
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                // Keyed by stack instance, so providers can map a dropped stack back to its
                // original slot at collect time.
                snapshot.slotByStack.put(stack, slot);
            }
        }
        snapshot.totalExperience = PlayerExperience.total(player);
        snapshot.deathPos = player.position();
        snapshot.dimension = player.level().dimension();
        for (GraveContentProvider provider : GraveContentProviders.sorted()) {
            // One provider throwing only loses its own contents; the rest still snapshot.
            try {
                provider.snapshot(player, snapshot);
            } catch (Exception exception) {
                // An API consumer's bug must not take out the whole grave:
                // the failing provider is skipped.
                LOGGER.error("Grave content provider {} threw while snapshotting; skipping it",
                        provider.id(), exception);
            }
        }
        // Stored only after every check passed; the drops, XP, clone and logout handlers all key
        // off this entry.
        PENDING.put(player.getUUID(), snapshot);
    }

    /** Cancels the experience drop up front; refunded later if no grave absorbs it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void onExperienceDrop(LivingExperienceDropEvent event) {
        // With XpMode NONE the XP drop is left vanilla and never cancelled, so nothing needs
        // refunding.
        if (SkullgravesConfig.xpMode == SkullgravesConfig.XpMode.NONE) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        DeathSnapshot snapshot = PENDING.get(player.getUUID());
        if (snapshot == null) {
            return;
        }
        // The amount is kept so refundExperience can award the same total if no grave takes it.
        snapshot.vanillaXpDrop = event.getDroppedExperience();
        snapshot.xpCancelled = true;
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void onDropsLowest(LivingDropsEvent event) {
        // All three listeners are always subscribed; the config picks which one acts, so the
        // priority can change without re-registering.
        if (SkullgravesConfig.dropsEventPriority == SkullgravesConfig.DropsPriority.LOWEST) {
            handleDrops(event);
        }
    }

    @SubscribeEvent
    static void onDropsNormal(LivingDropsEvent event) {
        if (SkullgravesConfig.dropsEventPriority == SkullgravesConfig.DropsPriority.NORMAL) {
            handleDrops(event);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onDropsHighest(LivingDropsEvent event) {
        if (SkullgravesConfig.dropsEventPriority == SkullgravesConfig.DropsPriority.HIGHEST) {
            handleDrops(event);
        }
    }

    private static void handleDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The snapshot is removed before any early return, so each death is handled at most once
        // even if several priority listeners ran.
        DeathSnapshot snapshot = PENDING.remove(player.getUUID());
        if (snapshot == null) {
            return;
        }
        // A revive between the death and drops events leaves a living player: no grave is made and
        // the cancelled XP is given back.
        if (!player.isDeadOrDying()) {
            // The player was revived: no grave for survivors, give back the cancelled XP.
            refundExperience(player, snapshot);
            return;
        }
        GraveCollectionContext ctx = new GraveCollectionContext(player,
                event.getSource(), event.getDrops(), snapshot);
        for (GraveContentProvider provider : GraveContentProviders.sorted()) {
            try {
                provider.collect(ctx);
            } catch (Exception exception) {
                LOGGER.error("Grave content provider {} threw while collecting; skipping it",
                        provider.id(), exception);
            }
        }
        // Nothing claimed and no XP means drops stay vanilla; any XP cancelled earlier is refunded
        // so it is not lost.
        if (ctx.entries().isEmpty() && ctx.experience() <= 0) {
            refundExperience(player, snapshot);
            return; // nothing claimed: vanilla drops untouched
        }
        ServerLevel level = player.serverLevel();
        Vec3 pos = GravePlacement.find(level, snapshot.deathPos);
        SkullGraveEntity grave = new SkullGraveEntity(ModEntities.SKULL_GRAVE.get(), level);
        grave.initialisePlacement(pos);
        GraveStore store = GraveStore.get(level);
        GraveRecord record = store.create(GraveRecord.create(grave.getUUID(), player.getUUID(),
                player.getGameProfile().getName(), level.dimension(), pos, level.getGameTime()));
        for (GraveEntry entry : ctx.entries()) {
            record.addEntry(entry);
        }
        record.addExperience(ctx.experience());
        GraveLimits.resolveOverflow(level.getServer(), store, record);
        grave.attachRecord(record);
        // The providers took the claimed drops out of the event's list, so the event is cancelled
        // only when nothing is left; unclaimed drops spawn as usual.
        event.setCanceled(event.getDrops().isEmpty());
        // If the entity cannot be added, the contents are spilled on the ground instead of being
        // lost with the discarded grave.
        if (!level.addFreshEntity(grave)) {
            // Spill everything instead of silently destroying it.
            LOGGER.error("Could not spawn a grave for {}; spilling its contents at {}",
                    player.getGameProfile().getName(), pos);
            spill(level, record, pos);
            // The record is kept while anything failed to spill, so those entries stay in the
            // store.
            if (record.isFullyEmpty()) {
                store.remove(record.graveId());
            }
            return;
        }
        LOGGER.debug("Spawned grave for {} at {} with {} entries and {} xp",
                player.getGameProfile().getName(), pos, ctx.entries().size(), ctx.experience());
    }

    private static void spill(ServerLevel level, GraveRecord record, Vec3 pos) {
        for (StoredEntry stored : record.snapshot()) {
            if (!stored.isResolved() || stored.entry().stack().isEmpty()) {
                continue;
            }
            ItemEntity item = new ItemEntity(
                    level, pos.x, pos.y + 0.25, pos.z, stored.entry().stack().copy());
            item.setDefaultPickUpDelay();
            if (level.addFreshEntity(item)) {
                // Entries whose item entity failed to spawn stay in the record and keep the record
                // alive.
                record.removeEntry(stored.id()); // only spilled entries leave the record
            }
        }
        // Takes all stored XP at once, leaving the record at zero experience.
        int xp = record.takeExperience(record.experience());
        if (xp > 0) {
            ExperienceOrb.award(level, pos, xp);
        }
    }

    private static boolean isAtGraveLimit(ServerPlayer player) {
        GraveStore store = GraveStore.get(player.serverLevel());
        // A null store counts as not at the limit, so a grave is still allowed.
        return store != null && GraveLimits.atLimit(store, player.getUUID());
    }

    private static void refundExperience(ServerPlayer player, DeathSnapshot snapshot) {
        // xpCancelled is cleared after awarding, so a second refund on the same snapshot awards
        // nothing.
        if (snapshot.xpCancelled && snapshot.vanillaXpDrop > 0) {
            ExperienceOrb.award(player.serverLevel(), snapshot.deathPos, snapshot.vanillaXpDrop);
            snapshot.xpCancelled = false;
        }
    }

    /**
     * A snapshot still pending when the player respawns was never handled by the drops event:
     * give back any experience drop that was cancelled for it.
     */
    @SubscribeEvent
    static void onClone(PlayerEvent.Clone event) {
        // Clones from returning from the End are not deaths and keep any pending snapshot.
        if (!event.isWasDeath()) {
            return;
        }
        DeathSnapshot snapshot = PENDING.remove(event.getOriginal().getUUID());
        if (snapshot == null) {
            return;
        }
        if (event.getOriginal() instanceof ServerPlayer original) {
            refundExperience(original, snapshot);
        }
    }

    /** Pending snapshots must never survive their player. */
    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops a snapshot left pending when the player disconnects between death and drops, so
        // the map cannot grow per player.
        PENDING.remove(event.getEntity().getUUID());
    }

    private GraveDeathHandler() {
    }
}
