package dev.fentedor.skullgraves.death.providers;

import dev.fentedor.skullgraves.death.GraveCollectionContext;
import dev.fentedor.skullgraves.death.GraveContentProvider;
import dev.fentedor.skullgraves.grave.GraveEntry;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * The built-in fallback provider. Claims whatever death drops are still
 * unclaimed as unknown-slot grave entries and clears the list.
 *
 * <p>Priority 10000, so the inventory provider (0) and providers with lower
 * priorities run first.</p>
 */
public final class LeftoverDropsProvider implements GraveContentProvider {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("skullgraves", "leftover_drops");

    @Override
    public Identifier id() {
        return ID;
    }

    @Override
    public int priority() {
        // This runs after every provider with a priority below 10000, so it only sees drops none
        // of them claimed.
        return 10000;
    }

    @Override
    public void collect(GraveCollectionContext ctx) {
        for (ItemEntity drop : ctx.remainingDrops()) {
            // Each drop becomes an entry with no known slot; empty stacks are skipped by addEntry.
            ctx.addEntry(GraveEntry.unknown(drop.getItem()));
        }
        // every remaining drop is now claimed by the grave
        ctx.remainingDrops().clear();
    }
}
