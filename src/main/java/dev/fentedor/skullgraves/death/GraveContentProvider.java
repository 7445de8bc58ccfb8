package dev.fentedor.skullgraves.death;

import dev.fentedor.skullgraves.grave.GraveEntry;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Claims one kind of content for the grave.
 *
 * <p>Providers run in ascending {@link #priority()} order against a shared
 * {@link GraveCollectionContext}: a provider reads what is left, claims what it
 * owns, and records it as grave entries.</p>
 */
public interface GraveContentProvider {
    /**
     * Stable id used for replacement and logging.
     */
    Identifier id();

    /**
     * Run order; lower runs first.
     */
    default int priority() {
        // The default places unprioritised providers after the inventory provider (0) and before
        // the leftover provider (10000).
        return 1000;
    }

    /**
     * Captures anything needed later into {@code into} before death cleanup;
     * no-op by default.
     */
    default void snapshot(ServerPlayer player, DeathSnapshot into) {
    }

    /**
     * Claims what this provider owns from the context and records it.
     */
    void collect(GraveCollectionContext ctx);

    /**
     * Restores one of this provider's entries to the player. The default
     * handles nothing.
     *
     * @return true if the entry was handled.
     */
    default boolean restore(ServerPlayer player, GraveEntry entry) {
        // Returning false leaves the entry for another restorer to handle.
        return false;
    }
}
