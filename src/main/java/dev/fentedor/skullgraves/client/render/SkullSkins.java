package dev.fentedor.skullgraves.client.render;

import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Registry of the client's live skull skins — one per {@link SkullGraveEntity}
 * that has taken damage or is dissolving, allocated from a fixed pool so texture
 * registrations stay bounded however many skulls the world holds. Ticking here
 * doubles as cleanup: a skin is closed and its slot reused once its grave is gone
 * or its finished dissolve has lingered long enough.
 */
public final class SkullSkins {

    /** Pool size — graves beyond it get no skin. */
    private static final int MAX_CONCURRENT = 16;
    /**
     * Ticks a finished dissolve stays on screen before its skin is closed and its slot goes back
     * to the pool.
     */
    private static final int LINGER_TICKS = 100;
    /** Grave-damage-scan radius around the viewer. */
    private static final double CRACK_SCAN_RANGE = 96.0;
    /** Ticks between crack scans. */
    private static final int CRACK_SCAN_INTERVAL = 4;

    private static int scanCounter;

    private record Slot(int index, SkullSkin skin) {}

    private static final Map<Integer, Slot> ACTIVE = new HashMap<>();
    private static final List<Integer> FREE_SLOTS = new ArrayList<>();
    private static final RandomSource RANDOM = RandomSource.create();

    static {
        for (int slot = 0; slot < MAX_CONCURRENT; slot++) {
            FREE_SLOTS.add(slot);
        }
    }

    private SkullSkins() {
    }

    /** The grave's working skin, or null if it has none. */
    public static @Nullable SkullSkin get(int graveId) {
        Slot slot = ACTIVE.get(graveId);
        return slot == null ? null : slot.skin();
    }

    /** Gets or creates the grave's skin; null if the pool is exhausted or the skin unavailable. */
    private static @Nullable SkullSkin require(int graveId) {
        Slot existing = ACTIVE.get(graveId);
        if (existing != null) return existing.skin();
        if (FREE_SLOTS.isEmpty()) return null;
        // Slots are taken from the end of the list. Every index appears at most once, in either
        // FREE_SLOTS or ACTIVE.
        int index = FREE_SLOTS.remove(FREE_SLOTS.size() - 1);
        SkullSkin skin = SkullSkin.create(index, RANDOM);
        if (skin == null) {
            // If creation fails, the index is returned to the pool so no slot leaks. Creation will
            // be tried again on the next request.
            FREE_SLOTS.add(index);
            return null;
        }
        ACTIVE.put(graveId, new Slot(index, skin));
        return skin;
    }

    /** Begins the grave's dissolve render, claiming a skin if needed. */
    public static void startDissolve(int graveId, int totalTicks) {
        SkullSkin skin = require(graveId);
        if (skin != null) skin.startDissolve(totalTicks);
    }

    /** Aborts an in-flight dissolve render. */
    public static void cancelDissolve(int graveId) {
        SkullSkin skin = get(graveId);
        if (skin != null) skin.cancelDissolve();
    }

    /** Advances every skin and recycles stranded ones. */
    public static void tick(ClientLevel level, @Nullable Player viewer) {
        refreshCracks(level, viewer);
        Iterator<Map.Entry<Integer, Slot>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Slot> mapping = it.next();
            SkullSkin skin = mapping.getValue().skin();
            skin.tick();
            // Entity ids are only checked against the current level, so a grave that has unloaded
            // or left render range also frees its skin.
            boolean graveGone = level.getEntity(mapping.getKey()) == null;
            boolean strandedDissolve = skin.isDissolveComplete() && skin.lingerTicks() > LINGER_TICKS;
            if (graveGone || strandedDissolve) {
                skin.close();
                FREE_SLOTS.add(mapping.getValue().index());
                it.remove();
            }
        }
    }

    /**
     * Pushes each nearby grave's {@link SkullGraveEntity#damageFraction()} onto its
     * skin. Only damaged graves claim a slot; the rest stay without a skin until struck.
     */
    private static void refreshCracks(ClientLevel level, @Nullable Player viewer) {
        // The counter goes up only when there is a viewer, so with an interval of 4 the scan runs
        // on every fourth tick that has a player.
        if (viewer == null || ++scanCounter % CRACK_SCAN_INTERVAL != 0) return;
        AABB search = viewer.getBoundingBox().inflate(CRACK_SCAN_RANGE);
        for (SkullGraveEntity grave : level.getEntitiesOfClass(SkullGraveEntity.class, search)) {
            float damage = grave.damageFraction();
            // A grave that has been damaged before keeps getting updates even at zero damage, so
            // its cracks can clear back to pristine.
            if (damage <= 0.0f && get(grave.getId()) == null) continue;
            SkullSkin skin = require(grave.getId());
            if (skin != null) skin.setCrackFraction(damage);
        }
    }

    /** Closes every skin and frees all slots. */
    public static void clear() {
        // The values are copied before the map is cleared, so closing the skins does not change a
        // collection that is still being iterated.
        List<Slot> closing = new ArrayList<>(ACTIVE.values());
        ACTIVE.clear();
        for (Slot slot : closing) {
            slot.skin().close();
            FREE_SLOTS.add(slot.index());
        }
    }
}
