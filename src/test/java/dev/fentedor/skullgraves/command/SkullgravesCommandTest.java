package dev.fentedor.skullgraves.command;

import static org.junit.jupiter.api.Assertions.*;

import dev.fentedor.skullgraves.HostTest;
import dev.fentedor.skullgraves.grave.GraveEntry;
import dev.fentedor.skullgraves.store.GraveRecord;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** /skullgraves through the dispatcher the host hands the mod, typed at the console or by a player. */
class SkullgravesCommandTest extends HostTest {

    /**
     * A1 and A2 share the eight-character short id aaaaaaaa, so that prefix is ambiguous while
     * "aaaaaaaa-0" picks A1.
     */
    private static final String A1 = "aaaaaaaa-0000-0000-0000-000000000001", A2 = "aaaaaaaa-1000-0000-0000-000000000000";
    private static final String C = "cccccccc-0000-0000-0000-000000000000", D = "dddddddd-0000-0000-0000-000000000000";
    private static final String E = "eeeeeeee-0000-0000-0000-000000000000";
    private static final long HOUR = 3_600_000L, DAY = 24 * HOUR;

    /** A grave made through the store API at game time 0: 2 bread in slot 1 and 10 xp, created ageMillis ago. */
    private GraveRecord grave(final String id, final String owner, final ResourceKey<Level> dim, final double x, final long ageMillis) {
        final HolderLookup.Provider registries = host.server().registryAccess();
        // An empty owner makes an unowned grave. Otherwise the owner id is derived from the name's
        // bytes.
        final GraveRecord made = GraveRecord.create(UUID.fromString(id), owner.isEmpty() ? null : UUID.nameUUIDFromBytes(owner.getBytes()),
                owner, dim, new Vec3(x, 64, 0), 0);
        made.addEntry(GraveEntry.vanilla(1, new ItemStack(Items.BREAD, 2)));
        made.addExperience(10);
        final CompoundTag tag = made.save(registries);
        // Saving, rewriting CreatedReal and loading again backdates the record by ageMillis.
        tag.putLong("CreatedReal", System.currentTimeMillis() - ageMillis);
        return store().create(GraveRecord.load(registries, tag));
    }

    /** Operator Alice dies at spawn with 5 diamonds (slot 0), 3 iron (slot 5) and 3 levels, and respawns. */
    private String aliceDies() {
        // 3 levels is 7 + 9 + 11 = 27 points. The diamonds and iron make 2 stacks.
        run("join Alice", "op Alice", "give Alice minecraft:diamond 5 0", "give Alice minecraft:iron_ingot 3 5", "xp Alice 3 levels",
                "kill Alice", "respawn Alice", "tick");
        return store().all().stream().filter(r -> r.ownerName().equals("Alice")).findFirst().orElseThrow().graveId().toString();
    }

    private int orbs() {
        return entities(ExperienceOrb.class).stream().mapToInt(ExperienceOrb::getValue).sum();
    }

    private List<String> items() {
        return entities(ItemEntity.class).stream().map(i -> i.getItem().getCount() + " " + i.getItem().getItem()).sorted().toList();
    }

    /** list: a summary line per grave (short id, owner, place, counts, age, loaded or not); list <owner> keeps one owner's. */
    @Test
    void listSummarisesGravesAndFiltersByOwner() {
        run("tick 200");
        final String alice = aliceDies();
        grave(C, "Carol", Level.NETHER, 900, 3 * DAY);
        assertEquals(List.of("[console] 2 graves:",
                "[console] " + alice.substring(0, 8) + "  Alice  minecraft:overworld 1 64 1  2 items, 27 xp  0s old  [loaded]",
                "[console] cccccccc  Carol  minecraft:the_nether 900 64 0  1 items, 10 xp  3d old  [unloaded]"), run("/skullgraves list"));
        // The owner filter ignores case; the header echoes the name as typed.
        assertEquals(List.of("[console] 1 graves owned by carol:",
                "[console] cccccccc  Carol  minecraft:the_nether 900 64 0  1 items, 10 xp  3d old  [unloaded]"), run("/skullgraves list carol"));
        assertEquals(List.of("[console] No graves owned by Bob."), run("/skullgraves list Bob"));
    }

    /** near: a player's graves within the radius (32 by default), nearest first, in the player's dimension only. */
    @Test
    void nearListsNearestFirstInTheCallersDimension() {
        run("join Alice", "op Alice");
        grave(D, "Dave", Level.OVERWORLD, 20, 5 * HOUR);
        grave(C, "Carol", Level.OVERWORLD, 10, 3 * DAY);
        grave(E, "Eve", Level.NETHER, 5, 0);
        grave(A1, "Ann", Level.OVERWORLD, 100, 0);
        // With radius 32, Carol (x 10) and Dave (x 20) are listed. Eve is in the Nether and Ann is
        // 100 blocks off.
        final List<String> near = run("as Alice /skullgraves near");
        assertEquals(3, near.size());
        assertEquals("[Alice] 2 graves within 32 blocks:", near.get(0));
        assertTrue(near.get(1).startsWith("[Alice] cccccccc  Carol"), near.get(1));
        assertTrue(near.get(2).startsWith("[Alice] dddddddd  Dave"), near.get(2));
        // Radius 15 keeps only Carol, so the header plus one line.
        assertEquals(2, run("as Alice /skullgraves near 15").size());
    }

    /** info: the summary, the id, each entry and the unreadable count. */
    @Test
    void infoShowsEntriesAndTheUnreadableCount() {
        final CompoundTag raw = new CompoundTag();
        raw.putString("id", "othermod:relic");
        // An entry whose id no registry knows is kept raw and counted as unreadable, not as an
        // item.
        grave(E, "", Level.OVERWORLD, 0, 0).addRawEntry(raw);
        final List<String> info = run("/skullgraves info " + E);
        assertEquals(List.of("[console] eeeeeeee  (unowned)  minecraft:overworld 0 64 0  1 items, 10 xp  0s old  [loaded]",
                "[console]   id " + E, "[console]   [0] slot 1  2x Bread",
                "[console]   1 entry unreadable (missing mod?) — kept as-is, not lost"), info);
    }

    /** tp moves a player to the grave in another dimension; the console is refused. */
    @Test
    void tpMovesAPlayerAcrossDimensions() {
        run("join Alice", "op Alice");
        grave(C, "Carol", Level.NETHER, 900, DAY);
        assertEquals(List.of("[Alice] Teleported to grave cccccccc"), run("as Alice /skullgraves tp cccccccc"));
        run("tick");
        assertEquals(Level.NETHER, player("Alice").level().dimension());
        assertEquals(new Vec3(900, 64.5, 0), player("Alice").position());
        assertEquals(List.of("[console] (error) Only a player can teleport."), run("/skullgraves tp cccccccc"));
    }

    /** restore: to the online owner (slots, then feet, xp, grave and skull gone) or a named player; unowned and offline refused. */
    @Test
    void restoreHandsTheGraveToItsOwnerOrANamedPlayer() {
        final String alice = aliceDies();
        // Slots 1 to 35 are full, so the diamonds return to slot 0 and the iron from slot 5 drops
        // at Alice's feet.
        for (int i = 1; i < 36; i++) {
            player("Alice").getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        }
        run("tp Alice 30 64 30");
        assertEquals(List.of("[console] Restored 2 item(s) and 27 xp to Alice"), run("/skullgraves restore " + alice));
        assertEquals(5, player("Alice").getInventory().getItem(0).getCount());
        assertEquals(List.of("3 minecraft:iron_ingot"), items());
        assertTrue(entities(ItemEntity.class).get(0).position().distanceToSqr(player("Alice").position()) < 1);
        assertEquals(27, player("Alice").totalExperience);
        assertTrue(graves().isEmpty());
        assertTrue(store().all().isEmpty());

        grave(C, "Carol", Level.NETHER, 900, DAY);
        grave(E, "", Level.OVERWORLD, 0, 0);
        assertEquals(List.of("[console] (error) Carol is offline. Name an online player to restore this grave to instead."),
                run("/skullgraves restore cccccccc"));
        assertEquals(List.of("[console] (error) That grave has no owner. Name a player to restore it to."),
                run("/skullgraves restore eeeeeeee"));
        assertEquals(List.of("[console] Restored 1 item(s) and 10 xp to Alice"), run("/skullgraves restore cccccccc Alice"));
        // 27 points from her own grave plus 10 from Carol's.
        assertEquals(37, player("Alice").totalExperience);
        assertNull(store().get(UUID.fromString(C)));
    }

    /** break spills items and orbs and removes the grave, through the live skull or, without one, from the record. */
    @Test
    void breakSpillsTheGraveWithOrWithoutALiveSkull() {
        final String alice = aliceDies();
        assertEquals(1, graves().size());
        assertEquals(List.of("[console] Broke open grave " + alice.substring(0, 8)), run("/skullgraves break " + alice));
        assertEquals(List.of("3 minecraft:iron_ingot", "5 minecraft:diamond"), items());
        assertEquals(27, orbs());
        assertTrue(graves().isEmpty());

        grave(C, "Carol", Level.NETHER, 900, DAY);
        run("/skullgraves break cccccccc");
        // The Carol grave adds 10 to the earlier 27 orb points. It spills in the Nether at its
        // recorded place.
        assertEquals(37, orbs());
        final ItemEntity bread = entities(ItemEntity.class).stream().filter(i -> i.getItem().is(Items.BREAD)).findFirst().orElseThrow();
        assertEquals(Level.NETHER, bread.level().dimension());
        assertTrue(bread.position().distanceToSqr(new Vec3(900, 64, 0)) < 1);
        assertTrue(store().all().isEmpty());
    }

    /** restore and break hand over what can be read and keep a grave, and its skull, that still holds unreadable entries. */
    @Test
    void restoreAndBreakKeepUnreadableEntries() {
        final CompoundTag raw = new CompoundTag();
        raw.putString("id", "othermod:relic");
        final String alice = aliceDies();
        store().get(UUID.fromString(alice)).addRawEntry(raw);
        grave(C, "Carol", Level.OVERWORLD, 0, 0).addRawEntry(raw);
        run("/skullgraves break " + alice, "/skullgraves restore " + C + " Alice", "tick");
        assertEquals(List.of("3 minecraft:iron_ingot", "5 minecraft:diamond"), items());
        // Carol's bread goes to its recorded slot 1.
        assertEquals(2, player("Alice").getInventory().getItem(1).getCount());
        assertEquals(1, graves().size());
        for (final GraveRecord left : store().all()) {
            // Both records lose their readable contents but keep the raw entry, so neither is
            // removed.
            assertEquals(0, left.itemCount());
            assertEquals(1, left.unreadableCount());
        }
        assertEquals(2, store().all().size());
    }

    /** delete removes the grave and writes its contents to the log. */
    @Test
    void deleteRemovesTheGraveAndLogsItsContents() {
        grave(C, "Carol", Level.OVERWORLD, 0, DAY);
        assertEquals(List.of("[console] Deleted grave cccccccc and its 1 item(s). Contents were written to the server log."),
                run("/skullgraves delete cccccccc"));
        assertTrue(log().contains("delete by Server: grave " + C + " (owner Carol"), log());
        assertTrue(log().contains("slot 1  2x minecraft:bread"), log());
        assertTrue(store().all().isEmpty());
    }

    /** purge without confirm previews and deletes nothing; with confirm it deletes the owner's (or all) old enough graves. */
    @Test
    void purgePreviewsThenDeletesOnConfirm() {
        grave(C, "Carol", Level.NETHER, 0, 3 * DAY);
        grave(D, "Dave", Level.OVERWORLD, 0, 5 * HOUR);
        grave(E, "Eve", Level.OVERWORLD, 0, 0);
        final List<String> preview = run("/skullgraves purge all 1h");
        // With a 1h cutoff, Carol (3d) and Dave (5h) qualify and Eve (age 0) does not.
        assertEquals("[console] Would delete 2 grave(s) holding 2 item(s), older than 1h.", preview.get(0));
        assertEquals("[console] Nothing has been deleted. Add 'confirm' to go ahead.", preview.get(3));
        assertEquals(3, store().all().size());
        assertEquals(List.of("[console] Purged 1 grave(s) holding 1 item(s). Contents were written to the server log."),
                run("/skullgraves purge carol 1h confirm"));
        run("/skullgraves purge all 1h confirm");
        assertEquals(List.of(E), store().all().stream().map(r -> r.graveId().toString()).toList());
    }

    /** Completion offers full grave ids and owner names; only operators may run /skullgraves. */
    @Test
    void completionOffersIdsAndOwnersAndOnlyOperatorsRun() {
        grave(D, "Dave", Level.OVERWORLD, 0, 0);
        grave(C, "Carol", Level.NETHER, 0, DAY);
        grave(E, "", Level.OVERWORLD, 0, 0);
        // Completion offers full ids in order, and no empty name for the unowned grave.
        assertEquals(List.of(C, D, E), run("complete /skullgraves info "));
        assertEquals(List.of("Carol", "Dave"), run("complete /skullgraves purge "));
        run("join Bob");
        // A non-operator is told the command is unknown, as if it did not exist.
        assertTrue(run("as Bob /skullgraves list").get(0).startsWith("[Bob] (error) Unknown or incomplete command"));
        run("op Bob");
        assertEquals("[Bob] 3 graves:", run("as Bob /skullgraves list").get(0));
    }

    /** A grave is found by full id or by a unique prefix in any case; an unknown or shared prefix says so. */
    @Test
    void graveIdsResolveByFullIdOrUniquePrefix() {
        grave(A1, "Ann", Level.OVERWORLD, 0, 0);
        grave(A2, "Ann", Level.OVERWORLD, 0, 0);
        grave(C, "Carol", Level.OVERWORLD, 0, 0);
        assertEquals(List.of("[console] (error) 'aaaaaaaa' matches more than one grave. Use more of the id."),
                run("/skullgraves info aaaaaaaa"));
        assertEquals("[console]   id " + A2, run("/skullgraves info " + A2).get(1));
        assertEquals("[console]   id " + A1, run("/skullgraves info aaaaaaaa-0").get(1));
        // Prefixes match regardless of case.
        assertEquals("[console]   id " + C, run("/skullgraves info CCCC").get(1));
        assertEquals(List.of("[console] (error) No grave matches 'zzz'."), run("/skullgraves info zzz"));
        assertEquals(List.of("[console] (error) No grave matches '" + D + "'."), run("/skullgraves info " + D));
    }

    /** Durations are a whole non-negative number and one of d, h, m, s; anything else is refused. */
    @Test
    void durationsNeedANumberAndAUnit() {
        grave(C, "Carol", Level.OVERWORLD, 0, 3 * DAY);
        grave(D, "Dave", Level.OVERWORLD, 0, 5 * HOUR);
        // An unknown unit, a negative number, a missing number and a fraction are all refused.
        for (final String bad : List.of("7x", "-3d", "d", "1.5h")) {
            assertEquals(List.of("[console] (error) Could not read '" + bad + "'. Use a duration like 7d, 12h, 30m or 45s."),
                    run("/skullgraves purge all " + bad));
        }
        assertTrue(run("/skullgraves purge all 2d").get(0).contains("delete 1 grave"));
        // Dave is exactly 5 hours old, so 6h, 301m and 18001S (5h plus one second) all leave him
        // out. The unit's case does not matter.
        assertTrue(run("/skullgraves purge all 6h").get(0).contains("delete 1 grave"));
        assertTrue(run("/skullgraves purge all 301m").get(0).contains("delete 1 grave"));
        assertTrue(run("/skullgraves purge all 18001S").get(0).contains("delete 1 grave"));
        assertEquals(List.of("[console] Nothing matches."), run("/skullgraves purge all 4d"));
    }

    /** Listings show at most 50 graves, then "... and N more"; exactly 50 has no such line. */
    @Test
    void listCutsOffAfterFifty() {
        for (int i = 0; i < 50; i++) {
            grave(UUID.randomUUID().toString(), "Ann", Level.OVERWORLD, i, 0);
        }
        final List<String> fifty = run("/skullgraves list");
        // Fifty graves give a header plus fifty lines, with no "more" line.
        assertEquals(51, fifty.size());
        assertFalse(fifty.get(50).contains("more"));
        for (int i = 0; i < 23; i++) {
            grave(UUID.randomUUID().toString(), "Bo", Level.NETHER, i, 0);
        }
        final List<String> all = run("/skullgraves list");
        // 73 graves show the header, 50 lines and one line for the 23 left out.
        assertEquals(52, all.size());
        assertEquals("[console] 73 graves:", all.get(0));
        assertEquals("[console] ... and 23 more", all.get(51));
    }
}
