package dev.fentedor.skullgraves.death;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * What is remembered about a dying player before any content provider runs:
 * inventory slots, position, dimension and experience.
 */
public final class DeathSnapshot {
    /**
     * Every non-empty stack in the player's inventory at death, with the
     * container slot it occupied. Identity-keyed so duplicates of the same
     * item map to their own slots.
     */
    public final Map<ItemStack, Integer> slotByStack = new IdentityHashMap<>();

    /**
     * Free-form notes content providers left about stacks, keyed by stack
     * identity.
     */
    public final Map<ItemStack, String> extras = new IdentityHashMap<>();

    /**
     * Stays at the origin unless capture sets it; refunds and grave placement both use this
     * position.
     */
    public Vec3 deathPos = Vec3.ZERO;
    /**
     * Null until capture fills it in.
     */
    public ResourceKey<Level> dimension;

    /**
     * The player's entire experience total at death.
     */
    public int totalExperience;

    /**
     * The vanilla experience drop that was cancelled, with
     * {@linkplain #xpCancelled whether it was cancelled at all}.
     */
    public int vanillaXpDrop;
    /**
     * Set only by claimExperience, and cleared again after a refund, so one cancelled drop is
     * scattered at most once.
     */
    public boolean xpCancelled;
}
