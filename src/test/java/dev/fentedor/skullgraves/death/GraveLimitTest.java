package dev.fentedor.skullgraves.death;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;

/** The per-player grave limit when a death makes one grave too many. */
class GraveLimitTest extends DeathHostTest {

    /** With BREAK_OLDEST the first grave breaks open where it stands (items and orbs there) and only the new one remains. */
    @Test
    void breakOldestSpillsTheOldGraveWhereItStands() {
        SkullgravesConfig.gravesPerPlayer = 1;
        final SkullGraveEntity first = dieTwice("10.5 64 10.5");
        final SkullGraveEntity last = graves().get(0);
        assertEquals(1, graves().size());
        // Only the grave of the second death, at x -10.5, remains.
        assertEquals(-10.5, last.getX(), 1e-9);
        assertTrue(first.isRemoved());
        assertEquals(null, store().get(first.getUUID()));
        // The store keeps only the new grave under the owner.
        assertEquals(List.of(last.record()), store().byOwner(player("alex").getUUID()));
        assertEquals(KEPT, contents(last.record()));
        assertEquals(63, last.record().experience());
        assertEquals(DROPPED, groundItems());
        // The broken grave spills its stored 63 points, not the game's 35.
        assertEquals(63, orbs());
        // Everything lies within one block of where the first grave stood.
        assertTrue(Stream.concat(entities(ItemEntity.class).stream(), entities(ExperienceOrb.class).stream())
                .allMatch(e -> e.distanceToSqr(first) < 1));
    }

    /** MERGE_INTO_NEWEST moves the old grave's entries and experience into the new grave and removes the old one, spilling nothing. */
    @Test
    void mergeIntoNewestMovesTheOldGraveIn() {
        SkullgravesConfig.gravesPerPlayer = 1;
        SkullgravesConfig.overflowBehavior = SkullgravesConfig.OverflowBehavior.MERGE_INTO_NEWEST;
        final SkullGraveEntity first = dieTwice("10.5 64 10.5");
        // the old grave leaves on its next tick, once it sees its record gone from the store
        run("tick");
        final SkullGraveEntity last = graves().get(0);
        assertEquals(1, graves().size());
        assertTrue(first.isRemoved());
        assertEquals(null, store().get(first.getUUID()));
        // Both sides are sorted because the merge is not checked for order; each KEPT line appears
        // twice.
        assertEquals(Stream.concat(KEPT.stream(), KEPT.stream()).sorted().toList(),
                contents(last.record()).stream().sorted().toList());
        // 63 + 63.
        assertEquals(126, last.record().experience());
        assertEquals(List.of(), groundItems());
        assertEquals(0, orbs());
    }

    /** BREAK_OLDEST also breaks an oldest grave whose chunk had unloaded (the limit loads it again for that). */
    @Test
    void breakOldestReachesAGraveInAnUnloadedChunk() {
        SkullgravesConfig.gravesPerPlayer = 1;
        // The first grave stands far from the second death, so its chunk has unloaded by then.
        dieTwice("500.5 64 500.5");
        assertEquals(1, store().byOwner(player("alex").getUUID()).size());
        assertEquals(DROPPED, groundItems());
        assertEquals(63, orbs());
    }

    /** BREAK_OLDEST keeps an oldest grave that still holds an unreadable entry, with one break burst. */
    @Test
    void breakOldestKeepsAGraveThatWillNotEmpty() {
        SkullgravesConfig.gravesPerPlayer = 1;
        run("join alex", "xp alex 10", "kill alex");
        final SkullGraveEntity first = graves().get(0);
        final CompoundTag relic = new CompoundTag();
        relic.putString("id", "othermod:relic");
        // An entry the grave cannot read and so can never spill.
        first.record().addRawEntry(relic);
        run("respawn alex", "tick", "xp alex 10", "tp alex 5 64 5", "kill alex");
        // One bone-block break sound, although the grave stays.
        assertEquals(1, sounds("block.bone_block.break"));
        assertEquals(1, first.record().unreadableCount());
        // Two graves remain despite the limit of one, because the oldest could not be emptied.
        assertEquals(2, store().byOwner(player("alex").getUUID()).size());
    }

    /** The owner dies stocked at the first spot, respawns, and dies stocked at (-10.5, 64, -10.5); returns the first grave. */
    private SkullGraveEntity dieTwice(final String firstSpot) {
        run("join alex");
        stock("alex");
        run("tp alex " + firstSpot, "kill alex");
        final SkullGraveEntity first = graves().get(0);
        run("respawn alex", "tick");
        stock("alex");
        run("tp alex -10.5 64 -10.5", "kill alex");
        return first;
    }
}
