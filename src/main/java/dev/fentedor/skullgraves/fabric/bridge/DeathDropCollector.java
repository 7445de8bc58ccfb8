package dev.fentedor.skullgraves.fabric.bridge;

/**
 * skullgraves-owned access to the death-drop collection state.
 */
public interface DeathDropCollector {

    /** Whether the inventory was collected. */
    boolean skullgraves$collectInventory();
}
