package dev.fentedor.skullgraves.client.anim;

import dev.fentedor.skullgraves.client.render.SkullSkins;
import dev.fentedor.skullgraves.network.StartCollectionPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;

/**
 * The client-side animation registry: holds the collections being played locally, keyed by grave
 * id, and ticks them. The rendering hooks read {@link #active()}/{@link #get(int)} to draw each
 * in-flight piece.
 */
public final class GraveAnimations {
    private static final Map<Integer, ClientCollection> ACTIVE = new HashMap<>();

    /**
     * Starts a collection on receipt of its payload. A new collection for a grave already animating
     * replaces the old one rather than overlapping it.
     */
    public static void start(StartCollectionPayload payload) {
        // The replaced instance is stopped so its loop sound does not keep playing.
        var replaced = ACTIVE.put(payload.graveId(), new ClientCollection(payload));
        if (replaced != null) {
            replaced.stop();
        }
        // The skull's dissolve runs for the collection's own totalTicks.
        SkullSkins.startDissolve(payload.graveId(), payload.totalTicks());
    }

    /** Stops the collection for a grave early. */
    public static void abort(int graveId) {
        var existing = ACTIVE.remove(graveId);
        if (existing != null) {
            existing.stop();
        }
        // Always cancelled, even when no collection was active, so a dissolve can never outlive
        // its abort.
        SkullSkins.cancelDissolve(graveId);
    }

    /** Ticks every active collection and drops the finished ones. */
    public static void tick(ClientLevel level) {
        // The explicit iterator lets finished entries be removed while iterating without a
        // ConcurrentModificationException.
        for (Iterator<ClientCollection> it = ACTIVE.values().iterator(); it.hasNext(); ) {
            var collection = it.next();
            collection.tick(level);
            if (collection.isFinished()) {
                it.remove();
            }
        }
    }

    /**
     * A live view of the map, so callers must not hold it across a tick that can remove entries.
     */
    public static Collection<ClientCollection> active() {
        return ACTIVE.values();
    }

    @Nullable
    public static ClientCollection get(int graveId) {
        return ACTIVE.get(graveId);
    }

    /** True while a grave has an active collection. */
    public static boolean isCollecting(int graveId) {
        return ACTIVE.containsKey(graveId);
    }

    /** Cancels every active collection, e.g. on disconnect (their loop sounds stop with them). */
    public static void clear() {
        // The values are copied and the map cleared before stopping, so stop never sees or changes
        // the map mid-iteration.
        List<ClientCollection> stopping = new ArrayList<>(ACTIVE.values());
        ACTIVE.clear();
        stopping.forEach(ClientCollection::stop);
        SkullSkins.clear();
    }

    private GraveAnimations() {
    }
}
