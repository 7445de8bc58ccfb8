package dev.fentedor.skullgraves.death;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Ordered registry of content providers. Invocation order is ascending
 * {@link GraveContentProvider#priority()}.
 */
public final class GraveContentProviders {
    private static final List<GraveContentProvider> PROVIDERS = new ArrayList<>();
    /**
     * An immutable copy is published after every change, so readers iterate without locking and
     * never see a half-sorted list.
     */
    private static volatile List<GraveContentProvider> snapshot = List.of();

    /**
     * Registers (or replaces a same-id) provider, keeping the list sorted.
     */
    public static synchronized void register(GraveContentProvider provider) {
        // Registering under an existing id replaces that provider rather than adding a duplicate.
        PROVIDERS.removeIf(existing -> existing.id().equals(provider.id()));
        PROVIDERS.add(provider);
        // The sort is stable, so providers with equal priority keep their registration order.
        PROVIDERS.sort(Comparator.comparingInt(GraveContentProvider::priority));
        snapshot = List.copyOf(PROVIDERS);
    }

    /**
     * The providers in ascending priority order.
     */
    public static List<GraveContentProvider> sorted() {
        return snapshot;
    }

    private GraveContentProviders() {
    }
}
