package dev.fentedor.skullgraves.death.providers;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.death.GraveCollectionContext;
import dev.fentedor.skullgraves.death.GraveContentProvider;
import dev.fentedor.skullgraves.grave.GraveEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The base provider: vanilla inventory, claimed by stack identity. Every death
 * drop is matched against the death-time {@code vanillaSlots()} map and becomes
 * a vanilla entry keyed by its original slot. Also sets the grave experience per
 * {@link SkullgravesConfig#xpMode}. Runs at priority 0.
 */
public final class VanillaInventoryProvider implements GraveContentProvider {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("skullgraves", "vanilla_inventory");

    @Override
    public Identifier id() {
        return ID;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public void collect(GraveCollectionContext ctx) {
        Map<ItemStack, Integer> slots = ctx.vanillaSlots();
        List<GraveEntry> claimed = new ArrayList<>();

        Iterator<ItemEntity> it = ctx.remainingDrops().iterator();
        while (it.hasNext()) {
            ItemEntity drop = it.next();
            // The lookup is by identity, so a copied stack with the same contents does not match a
            // slot.
            Integer slot = slots.get(drop.getItem());
            if (slot == null) continue; // not from the inventory; left for later providers
            claimed.add(GraveEntry.vanilla(slot, drop.getItem()));
            // Removing the drop through the iterator keeps later providers from claiming it twice.
            it.remove();
        }

        // add entries in ascending slot order.
        claimed.sort(Comparator.comparingInt(GraveEntry::slot));
        claimed.forEach(ctx::addEntry);

        int xp = switch (SkullgravesConfig.xpMode) {
            case NONE -> 0;
            // This is 0 unless claimExperience recorded a cancelled drop.
            case VANILLA_DROP -> ctx.snapshot().vanillaXpDrop;
            case FULL_TOTAL -> ctx.snapshot().totalExperience;
        };
        // This runs even when nothing was claimed; a later provider's setExperience overrides it.
        ctx.setExperience(xp);
    }
}
