package dev.fentedor.skullgraves.death;

import dev.fentedor.skullgraves.grave.GraveEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The shared state the providers work over: who died, the pre-death
 * {@link DeathSnapshot}, the drops not claimed yet, and the entries and
 * experience being assembled. A provider reads what it needs, claims what it
 * can, and adds entries in the order it wants them stored.
 */
public final class GraveCollectionContext {
    /**
     * One context is built per buildGrave call and passed to every provider in priority order.
     */
    private final ServerPlayer player;
    private final DamageSource source;
    /**
     * This is the caller's own collection, not a copy, so when providers remove drops the caller
     * sees them gone.
     */
    private final Collection<ItemEntity> remainingDrops;
    private final DeathSnapshot snapshot;
    private final List<GraveEntry> entries = new ArrayList<>();
    private int experience;

    public GraveCollectionContext(ServerPlayer player, DamageSource source, Collection<ItemEntity> remainingDrops, DeathSnapshot snapshot) {
        this.player = player;
        this.source = source;
        this.remainingDrops = remainingDrops;
        this.snapshot = snapshot;
    }

    public ServerPlayer player() {
        return player;
    }

    public DamageSource source() {
        return source;
    }

    /**
     * The death drops no provider has claimed yet. Providers remove the ones
     * they claim.
     */
    public Collection<ItemEntity> remainingDrops() {
        return remainingDrops;
    }

    /**
     * The inventory slots captured at death ({@link DeathSnapshot#slotByStack}).
     */
    public Map<ItemStack, Integer> vanillaSlots() {
        // Returns the live snapshot map, so whatever a provider writes into it is visible to every
        // later provider.
        return snapshot.slotByStack;
    }

    public DeathSnapshot snapshot() {
        return snapshot;
    }

    /**
     * Adds an entry in order. Null entries and empty stacks are ignored.
     */
    public void addEntry(GraveEntry entry) {
        // An entry is dropped if its stack is already empty, because an empty entry would only
        // take up a grave slot.
        if (entry == null || entry.stack().isEmpty()) return;
        entries.add(entry);
    }

    public List<GraveEntry> entries() {
        // Returns the live list, and buildGrave treats an empty list together with zero experience
        // as "no grave".
        return entries;
    }

    /**
     * Sets how much experience the grave stores. The last value set wins;
     * negative values clamp to zero.
     */
    public void setExperience(int experience) {
        // A value of -5 is stored as 0, so a negative setting cannot make the experience check
        // pass.
        this.experience = Math.max(0, experience);
    }

    public int experience() {
        return experience;
    }
}
