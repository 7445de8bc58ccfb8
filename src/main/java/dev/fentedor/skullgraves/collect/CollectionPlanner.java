package dev.fentedor.skullgraves.collect;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.grave.GraveEntry;
import dev.fentedor.skullgraves.store.StoredEntry;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Builds a {@link CollectionPlan}: destination slots for every item, plus a flight spec per item and per XP
 * flyer. The client uses the landing ticks sent here rather than re-deriving them.
 */
public final class CollectionPlanner {
    private static final int XP_PER_FLYER = 12;

    /**
     * Flights and deliveries are appended in step, so index i in one list always pairs with index
     * i in the other; ServerCollection relies on this.
     */
    public static CollectionPlan plan(Player player, List<StoredEntry> entries, int xp, RandomSource random) {
        int[] dest = assignSlots(player.getInventory(), entries);
        int flightTicks = SkullgravesConfig.flightTicks;
        int stagger = resolveStagger(entries.size(), flightTicks);

        List<FlightSpec> flights = new ArrayList<>();
        List<CollectionPlan.Delivery> deliveries = new ArrayList<>();

        for (int i = 0; i < entries.size(); i++) {
            StoredEntry stored = entries.get(i);
            // The id is the flight's list index, which keeps ids unique and equal to the position
            // used for the settled array.
            flights.add(newSpec(flights.size(), FlightKind.ITEM, stored.entry().stack(), 0,
                    i * stagger, flightTicks, random));
            deliveries.add(dest[i] == CollectionPlan.Delivery.DROP
                    ? CollectionPlan.Delivery.drop(stored.id())
                    : CollectionPlan.Delivery.toSlot(stored.id(), dest[i]));
        }

        if (xp > 0) {
            // One wisp per 12 XP, rounded up and capped by config. Example: 30 XP gives ceil(2.5)
            // = 3 wisps of 10.
            int wisps = Mth.clamp(Mth.ceil(xp / (double) XP_PER_FLYER), 1, SkullgravesConfig.maxXpFlyers);
            // At least 1 so a single item (span 0) still yields a usable window for the wisp
            // starts.
            int span = Math.max(1, (entries.size() - 1) * stagger);
            int perWisp = xp / wisps;
            int remainder = xp - perWisp * wisps;
            for (int w = 0; w < wisps; w++) {
                // The remainder goes to the first wisp, so wisp amounts always add up to xp.
                // Example: 25 XP in 3 wisps gives 9, 8, 8.
                int amount = perWisp + (w == 0 ? remainder : 0);
                // Skipped when the config cap exceeds xp, since the integer division then gives
                // zero to every later wisp.
                if (amount <= 0) continue;
                // Spread wisps across the item timeline so XP trickles in as items fill the inventory.
                int start = (int) Math.round(span * (w + 0.5) / wisps);
                flights.add(newSpec(flights.size(), FlightKind.XP, null, amount, start, flightTicks, random));
                deliveries.add(CollectionPlan.Delivery.xp(amount));
            }
        }

        int lastLanding = 0;
        for (FlightSpec spec : flights) lastLanding = Math.max(lastLanding, spec.landingTick());
        // Two ticks past the last landing so the server's final landing delivers before the
        // end-of-collection flush runs.
        return new CollectionPlan(List.copyOf(flights), List.copyOf(deliveries), lastLanding + 2);
    }

    /** Maps each entry to a slot: a vanilla entry's home slot if still empty, else the first free main-inventory slot. */
    private static int[] assignSlots(Inventory inventory, List<StoredEntry> entries) {
        // Home slots may be anything up to the full container size, while free-slot search below
        // is limited to the 36 main slots.
        int mainSize = inventory.getContainerSize();
        int[] dest = new int[entries.size()];
        BitSet taken = new BitSet(mainSize);

        for (int i = 0; i < entries.size(); i++) {
            GraveEntry entry = entries.get(i).entry();
            int slot = entry.slot();
            if (GraveEntry.VANILLA_SOURCE.equals(entry.sourceId())
                    && entry.hasOriginalSlot() && slot >= 0 && slot < mainSize
                    && inventory.getItem(slot).isEmpty() && !taken.get(slot)) {
                taken.set(slot);
                dest[i] = slot;
            } else {
                dest[i] = CollectionPlan.Delivery.DROP;
            }
        }

        // free only moves forward, because every slot it passes is either taken or occupied, so
        // the whole pass is linear.
        int free = 0;
        for (int i = 0; i < dest.length; i++) {
            if (dest[i] != CollectionPlan.Delivery.DROP) continue;
            while (free < MAIN_INVENTORY_SIZE && (taken.get(free) || !inventory.getItem(free).isEmpty())) free++;
            if (free < MAIN_INVENTORY_SIZE) {
                taken.set(free);
                dest[i] = free;
            } // else stays DROP
        }
        return dest;
    }

    private static final int MAIN_INVENTORY_SIZE = Inventory.INVENTORY_SIZE;

    /** Stagger so no more than roughly {@code maxConcurrentFlyers} are airborne at once, never below the config base. */
    private static int resolveStagger(int itemCount, int flightTicks) {
        int base = SkullgravesConfig.staggerTicks;
        // A single item has nothing to stagger against, so the concurrency cap is ignored.
        if (itemCount <= 1) return Math.max(base, 1);
        int cap = SkullgravesConfig.maxConcurrentFlyers;
        // Spacing starts by flightTicks/cap keeps about cap flights airborne. Example: 20 ticks
        // and cap 5 give a stagger of 4.
        int needed = Mth.ceil(flightTicks / (double) cap);
        return Math.max(Math.max(base, 1), needed);
    }

    private static FlightSpec newSpec(int id, FlightKind kind, ItemStack stack, int xpAmount,
                                      int startTick, int flightTicks, RandomSource random) {
        float lateralAngle = random.nextFloat() * Mth.TWO_PI;
        // Amplitude varies per item so trajectories fan out instead of tracing identical arcs.
        float arcAmplitude = (float) (SkullgravesConfig.maxArcOffset * (0.4 + 0.6 * random.nextDouble()));
        Vec3 startOffset = new Vec3((random.nextDouble() - 0.5) * 0.3, 0.25 + random.nextDouble() * 0.2,
                (random.nextDouble() - 0.5) * 0.3);
        // The stack is copied so the spec never aliases the store's live stack.
        return new FlightSpec(id, kind, stack == null ? ItemStack.EMPTY : stack.copy(), xpAmount,
                startTick, flightTicks, lateralAngle, arcAmplitude, startOffset);
    }

    private CollectionPlanner() {}
}
