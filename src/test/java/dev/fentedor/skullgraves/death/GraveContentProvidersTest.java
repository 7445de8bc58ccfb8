/*
 * Tests how grave content providers run during a death, by driving the host server with run
 * commands and reading the static registry through GraveContentProviders.sorted(). The first test
 * registers a throwing probe and checks where its priority places it. It then checks that
 * registering again under the same id replaces it, that a death still builds the grave from the
 * other providers and that both failures are logged. The second test swaps both built-in providers
 * for ones that keep only experience. Both tests restore the registry in finally, because the
 * registry is static and later tests share it.
 */
package dev.fentedor.skullgraves.death;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentedor.skullgraves.death.providers.LeftoverDropsProvider;
import dev.fentedor.skullgraves.death.providers.VanillaInventoryProvider;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Content providers as a death runs them. */
class GraveContentProvidersTest extends DeathHostTest {

    private static final Identifier PROBE = Identifier.fromNamespaceAndPath("t4", "probe");
    /**
     * The expected run order after the probe is registered at priority -5; ids() keeps only these
     * ids, so providers added by other code do not change the comparisons.
     */
    private static final List<String> KNOWN = List.of("t4:probe", "skullgraves:vanilla_inventory", "skullgraves:leftover_drops");

    /** Priority order, replacement under the same id, and a provider throwing in snapshot and collect logged and skipped while the grave is built from the others. */
    @Test
    void providersRunInOrderAndAThrowingOneIsSkipped() throws ReflectiveOperationException {
        try {
            GraveContentProviders.register(probe(5000, true));
            // At priority 5000 the probe sorts after vanilla_inventory but before leftover_drops,
            // so the built-ins' priorities lie on either side of 5000.
            assertEquals(List.of(KNOWN.get(1), KNOWN.get(0), KNOWN.get(2)), ids());
            // Same id as before: had this added a second probe, ids() would list t4:probe twice
            // and the next assertion would fail.
            GraveContentProviders.register(probe(-5, true));
            assertEquals(KNOWN, ids());
            run("join alex");
            stock("alex");
            run("kill alex");
            assertEquals(1, graves().size());
            // The grave matches the base class's expected contents and experience for a stocked
            // death, so the probe's failures took nothing from what the other providers gathered.
            assertEquals(KEPT, contents(graves().get(0).record()));
            assertEquals(63, graves().get(0).record().experience());
            assertTrue(log().contains("Grave content provider t4:probe threw while snapshotting; skipping it"), log());
            assertTrue(log().contains("Grave content provider t4:probe threw while collecting; skipping it"), log());
        } finally {
            // Runs even when an assertion fails, so a leftover probe cannot reach later tests.
            unregisterProbe();
        }
    }

    /** Drops that no provider claims fall to the ground: here both built-in providers keep only the experience. */
    @Test
    void unclaimedDropsFallToTheGround() {
        try {
            // Registering under the built-in ids replaces those providers, so no provider claims
            // any item.
            GraveContentProviders.register(experienceOnly(KNOWN.get(1)));
            GraveContentProviders.register(experienceOnly(KNOWN.get(2)));
            run("join alex");
            stock("alex");
            run("kill alex");
            assertEquals(List.of(), contents(graves().get(0).record()));
            assertEquals(DROPPED, groundItems());
        } finally {
            // Re-registering under the same ids puts the mod's own providers back in place of the
            // experience-only ones.
            GraveContentProviders.register(new VanillaInventoryProvider());
            GraveContentProviders.register(new LeftoverDropsProvider());
        }
    }

    /**
     * Keeps the default snapshot and priority; collect only copies the snapshot's total experience
     * into the context and claims no items.
     */
    private static GraveContentProvider experienceOnly(final String id) {
        return new GraveContentProvider() {
            @Override
            public Identifier id() {
                return Identifier.parse(id);
            }

            @Override
            public void collect(final GraveCollectionContext ctx) {
                ctx.setExperience(ctx.snapshot().totalExperience);
            }
        };
    }

    /** Takes the probe out of the registry again, so the tests after this one see the mod's own providers. */
    @SuppressWarnings("unchecked")
    private static void unregisterProbe() throws ReflectiveOperationException {
        final Field providers = GraveContentProviders.class.getDeclaredField("PROVIDERS");
        final Field snapshot = GraveContentProviders.class.getDeclaredField("snapshot");
        providers.setAccessible(true);
        snapshot.setAccessible(true);
        final List<GraveContentProvider> list = (List<GraveContentProvider>) providers.get(null);
        list.removeIf(p -> p.id().equals(PROBE));
        // PROVIDERS is edited in place and snapshot is replaced by an unmodifiable copy of it, so
        // both fields hold the same providers again.
        snapshot.set(null, List.copyOf(list));
    }

    /** The registered ids of this test's interest, in run order. */
    private static List<String> ids() {
        return GraveContentProviders.sorted().stream().map(p -> p.id().toString()).filter(KNOWN::contains).toList();
    }

    /**
     * With throwing set, both snapshot and collect throw IllegalStateException, which exercises
     * the two log lines the first test checks.
     */
    private static GraveContentProvider probe(final int priority, final boolean throwing) {
        return new GraveContentProvider() {
            @Override
            public Identifier id() {
                return PROBE;
            }

            @Override
            public int priority() {
                return priority;
            }

            @Override
            public void snapshot(final ServerPlayer player, final DeathSnapshot into) {
                if (throwing) {
                    throw new IllegalStateException("probe snapshot");
                }
            }

            @Override
            public void collect(final GraveCollectionContext ctx) {
                if (throwing) {
                    throw new IllegalStateException("probe collect");
                }
            }
        };
    }
}
