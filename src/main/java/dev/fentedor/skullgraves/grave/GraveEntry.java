package dev.fentedor.skullgraves.grave;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;

/**
 * One stored stack plus where it came from. {@code sourceId} names the store:
 * {@code minecraft:inventory} for the player's normal inventory (the slot index is the
 * player-inventory slot), {@code minecraft:unknown} when the origin is not known.
 */
public record GraveEntry(String sourceId, int slot, ItemStack stack) {

    public static final String VANILLA_SOURCE = "minecraft:inventory";
    public static final String UNKNOWN_SOURCE = "minecraft:unknown";
    public static final int NO_SLOT = -1;

    public static GraveEntry vanilla(final int slot, final ItemStack stack) {
        return new GraveEntry(VANILLA_SOURCE, slot, stack);
    }

    public static GraveEntry unknown(final ItemStack stack) {
        return new GraveEntry(UNKNOWN_SOURCE, NO_SLOT, stack);
    }

    /** Whether {@link #slot} names a concrete slot to restore the item into on reclaim. */
    public boolean hasOriginalSlot() {
        return this.slot != NO_SLOT;
    }

    public CompoundTag save(final HolderLookup.Provider lookup) {
        final CompoundTag tag = new CompoundTag();
        tag.putString("Source", this.sourceId);
        tag.putInt("Slot", this.slot);
        tag.store("Item", ItemStack.CODEC, RegistryOps.create(NbtOps.INSTANCE, lookup), this.stack);
        return tag;
    }

    /**
     * Returns null when the item cannot be decoded, so callers must check for null.
     */
    public static GraveEntry load(final HolderLookup.Provider lookup, final CompoundTag tag) {
        return tag.read("Item", ItemStack.CODEC, RegistryOps.create(NbtOps.INSTANCE, lookup))
                .map(stack -> new GraveEntry(
                        tag.contains("Source") ? tag.getStringOr("Source", "") : UNKNOWN_SOURCE,
                        tag.contains("Slot") ? tag.getIntOr("Slot", 0) : NO_SLOT,
                        stack))
                .orElse(null);
    }
}
