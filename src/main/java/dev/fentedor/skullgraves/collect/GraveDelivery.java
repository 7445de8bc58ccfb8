package dev.fentedor.skullgraves.collect;

import com.mojang.logging.LogUtils;

import dev.fentedor.skullgraves.death.GraveContentProvider;
import dev.fentedor.skullgraves.death.GraveContentProviders;
import dev.fentedor.skullgraves.grave.GraveEntry;
import dev.fentedor.skullgraves.store.GraveRecord;
import dev.fentedor.skullgraves.store.StoredEntry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Routes a single grave entry into the player: {@link GraveContentProvider} round-trip first, then the vanilla
 * inventory. Also spills entries onto the ground. Used by the animated path ({@link ServerCollection}).
 *
 * <p>Removes the store entry only once it is actually placed; a delivery that cannot complete leaves the entry in
 * the record.
 */
public final class GraveDelivery {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** @return {@code true} if the entry is now fully handled (placed, or its item count has reached zero). */
    public static boolean toPlayer(ServerPlayer player, GraveRecord record, StoredEntry stored, int preferredSlot) {
        // An unresolved entry is left untouched and reported as not handled.
        if (!stored.isResolved()) return false;
        ItemStack original = stored.entry().stack();
        if (original.isEmpty()) {
            record.removeEntry(stored.id());
            return true;
        }

        // The provider and the inventory change this copy, and the record is then updated from
        // whatever is left in it.
        ItemStack working = original.copy();
        GraveEntry offered = new GraveEntry(stored.entry().sourceId(), stored.entry().slot(), working);

        for (GraveContentProvider provider : GraveContentProviders.sorted()) {
            boolean handled;
            try {
                // A throwing provider is skipped, so one faulty provider cannot block the vanilla
                // fallback.
                handled = provider.restore(player, offered);
            } catch (Exception e) {
                LOGGER.error("Grave content provider {} threw while restoring; skipping it", provider.id(), e);
                continue;
            }
            if (handled) {
                record.replaceStack(stored.id(), working);
                // A provider that handles only part of the stack leaves the rest in the record and
                // returns false, so the caller spills it.
                return working.isEmpty();
            }
        }

        // Vanilla fallback, preserving the original slot when it is still free and from the vanilla source.
        Inventory inventory = player.getInventory();
        boolean vanillaSource = GraveEntry.VANILLA_SOURCE.equals(stored.entry().sourceId());
        // The planned slot is checked again here because the inventory may have changed since the
        // plan was made.
        if (vanillaSource && preferredSlot != CollectionPlan.Delivery.DROP && preferredSlot >= 0
                && preferredSlot < inventory.getContainerSize() && inventory.getItem(preferredSlot).isEmpty()) {
            inventory.setItem(preferredSlot, working);
            record.removeEntry(stored.id());
            return true;
        }

        // add() shrinks working by what fit, so the record keeps only the leftover count.
        inventory.add(working);
        record.replaceStack(stored.id(), working);
        return working.isEmpty();
    }

    /**
     * Spawns a live item for the entry and disarms the store entry only after the world accepts it, so the stack is
     * never lost to a bad spawn. Returns {@code true} when the entry is now resolved.
     */
    public static boolean toGround(Level level, GraveRecord record, StoredEntry stored, Vec3 where, Vec3 velocity) {
        if (!stored.isResolved()) return false;
        ItemStack stack = stored.entry().stack();
        if (stack.isEmpty()) {
            record.removeEntry(stored.id());
            return true;
        }
        ItemEntity item = new ItemEntity(level, where.x, where.y, where.z, stack.copy());
        if (velocity != null) item.setDeltaMovement(velocity);
        item.setDefaultPickUpDelay();
        // The entry is removed only after the world accepts the entity, so a failed spawn keeps
        // the stack in the record.
        if (level.addFreshEntity(item)) {
            record.removeEntry(stored.id());
            return true;
        }
        LOGGER.error("Could not spill grave {} entry {}; leaving it in the record", record.graveId(), stored.id());
        return false;
    }

    private GraveDelivery() {}
}
