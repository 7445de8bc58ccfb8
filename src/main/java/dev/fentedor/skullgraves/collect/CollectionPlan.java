package dev.fentedor.skullgraves.collect;

import java.util.List;

/**
 * The deterministic result of planning a collection: every item and XP flyer plus where each item goes once it
 * lands. Computed on the server (so delivery knows each item's slot), then broadcast so the client renders the
 * same timeline from the planned landing ticks. XP needs no slot — experience is pooled.
 */
public record CollectionPlan(List<FlightSpec> flights, List<CollectionPlan.Delivery> deliveries, int totalTicks) {

    /**
     * A flyer's server-side destination. {@code entryId} is the store entry to deliver, or {@link #NONE} for an XP
     * flyer; {@code destSlot} is the main-inventory slot, or {@link #DROP} when nowhere fits.
     */
    public record Delivery(int entryId, int destSlot, int xpAmount) {
        /**
         * DROP and NONE are both -1; an XP delivery is told apart by entryId alone, never by
         * destSlot.
         */
        public static final int DROP = -1;
        private static final int NONE = -1;

        public static Delivery toSlot(int entryId, int slot) {
            return new Delivery(entryId, slot, 0);
        }

        public static Delivery drop(int entryId) {
            return new Delivery(entryId, DROP, 0);
        }

        public static Delivery xp(int amount) {
            // XP has no slot, so destSlot is DROP here; callers must check isXp() before treating
            // DROP as a ground spill.
            return new Delivery(NONE, DROP, amount);
        }

        public boolean isXp() {
            return this.entryId == NONE;
        }
    }
}
