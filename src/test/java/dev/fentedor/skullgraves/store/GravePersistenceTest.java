package dev.fentedor.skullgraves.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentedor.skullgraves.HostTest;
import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.grave.GraveEntry;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Graves kept across restarts, imported from older saves, expired and restored, through the host. */
class GravePersistenceTest extends HostTest {

    private Path world(final String path) {
        return gameDir.resolve("world").resolve(path);
    }

    /**
     * Writes gzip-compressed NBT with the body under one root key, making parent folders as
     * needed.
     */
    private static void nbt(final Path file, final String key, final Tag body) throws IOException {
        final CompoundTag root = new CompoundTag();
        root.put(key, body);
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(root, file);
    }

    private static ListTag list(final Tag... tags) {
        final ListTag list = new ListTag();
        list.addAll(List.of(tags));
        return list;
    }

    /** A store body as GraveStore writes it. */
    private static CompoundTag graves(final int version, final CompoundTag... records) {
        final CompoundTag data = new CompoundTag();
        data.putInt("Version", version);
        data.put("Graves", list(records));
        return data;
    }

    /**
     * Two diamonds in slot 0, written by the current entry format.
     */
    private static CompoundTag diamonds() {
        return GraveEntry.vanilla(0, new ItemStack(Items.DIAMOND, 2)).save(RegistryAccess.BUILTIN);
    }

    /** An entry holding an item this build does not know. */
    private static CompoundTag relic() {
        final CompoundTag item = new CompoundTag();
        item.putString("id", "othermod:relic");
        final CompoundTag entry = new CompoundTag();
        entry.put("Item", item);
        entry.putInt("Slot", 4);
        entry.putInt("EntryId", 1);
        return entry;
    }

    /**
     * Entries is replaced after save so the record holds one readable and one unreadable entry.
     */
    private static CompoundTag record(final UUID id) {
        final CompoundTag tag = GraveRecord.create(id, id, "Alice", Level.OVERWORLD, new Vec3(2.5, 64, 2.5), 0)
                .save(RegistryAccess.BUILTIN);
        tag.put("Entries", list(diamonds(), relic()));
        return tag;
    }

    /**
     * toMap throws on a repeated uuid, so two skulls sharing one grave id fail the test.
     */
    private Map<UUID, Float> skulls() {
        return graves().stream().collect(Collectors.toMap(SkullGraveEntity::getUUID, SkullGraveEntity::damageFraction));
    }

    /** Two graves, one damaged, come back after a restart with their contents and health. */
    @Test
    void gravesSurviveARestart() {
        // The deaths are at two places; the attack at 1 64 2 damages one skull so the two graves
        // differ in health.
        run("join Alice", "give Alice minecraft:diamond 5", "xp Alice 3 levels", "kill Alice", "respawn Alice",
                "tp Alice 40 64 0", "give Alice minecraft:iron_ingot 3", "kill Alice", "respawn Alice", "tp Alice 1 64 2",
                "tick", "attack Alice", "tick");
        final String[] look = store().all().stream().map(r -> "/skullgraves info " + r.graveId()).toArray(String[]::new);
        final Map<UUID, Float> health = skulls();
        assertEquals(2, new HashSet<>(health.values()).size());
        // The age text changes over a restart, so it is cut out before comparing.
        final String before = run(look).toString().replaceAll("\\d+s old", "");
        // Three levels from zero cost 7 + 9 + 11 = 27 xp.
        assertTrue(before.contains("5x Diamond") && before.contains("3x Iron Ingot") && before.contains("27 xp"), before);
        restart();
        assertEquals(before, run(look).toString().replaceAll("\\d+s old", ""));
        // One line of the list output is not a grave.
        assertEquals(2, run("/skullgraves list").size() - 1);
        // A tick first, so the skulls are loaded before their health is read.
        run("tick");
        assertEquals(health, skulls());
    }

    /** A 1.21.1 store file and an old skull are taken in once, logged; an unknown item is kept and written back as it was. */
    @Test
    void oldSavesAreImportedOnce() throws IOException {
        // The host is stopped first so that it does not write over the files placed below.
        host.stop();
        final UUID stored = UUID.randomUUID();
        final UUID skull = UUID.randomUUID();
        // Version 1 store at the old path, with no namespace folder; saving later goes to
        // data/minecraft.
        nbt(world("data/skullgraves_graves.dat"), "data", graves(1, record(stored)));
        final CompoundTag old = new CompoundTag();
        old.putString("id", "skullgraves:skull_grave");
        old.store("UUID", UUIDUtil.CODEC, skull);
        old.put("Pos", list(new DoubleTag(3.5), new DoubleTag(64), new DoubleTag(3.5)));
        old.put("Entries", list(diamonds()));
        old.putInt("Xp", 7);
        old.store("Owner", UUIDUtil.CODEC, skull);
        old.putString("OwnerName", "Bob");
        old.putLong("Created", 0);
        // A skull in the old form, carrying its entries and xp itself, placed in the entity file
        // of chunk 0,0, where x 3.5 falls.
        nbt(world("dimensions/minecraft/overworld/entities/c.0.0.dat"), "Entities", list(old));
        restart();
        run("tick");
        assertTrue(log().contains("Imported 1 graves from the 1.21.1 saved-data file"), log());
        assertTrue(log().contains("Adopted pre-inversion grave " + skull + " (1 items, 7 xp)"), log());
        // The unknown item is kept as an unreadable entry rather than dropped.
        assertTrue(run("/skullgraves info " + stored).toString().contains("1 entry unreadable"));
        restart();
        run("tick");
        // The log spans both starts; exactly one "Imported " means the second start took nothing
        // in again.
        assertEquals(1, log().split("Imported ").length - 1);
        assertEquals(Set.of(stored, skull), store().all().stream().map(GraveRecord::graveId).collect(Collectors.toSet()));
        host.stop();
        final CompoundTag saved = NbtIo.readCompressed(world("data/minecraft/skullgraves_graves.dat"), NbtAccounter.unlimitedHeap());
        // The raw relic tag must come back unchanged in the saved store.
        assertTrue(saved.toString().contains(relic().toString()), saved::toString);
    }

    /** Steve collects what can be read; the record keeps its unreadable entry and its skull, also after a restart. */
    @Test
    void collectingKeepsUnreadableEntries() {
        run("join Steve", "give Steve minecraft:diamond 7", "xp Steve 40", "kill Steve");
        final UUID id = graves().get(0).getUUID();
        store().get(id).addRawEntry(relic());
        run("respawn Steve", "tp Steve 0.5 64 3", "tick", "use Steve", "tick 60", "use Steve", "tick");
        assertEquals(7, player("Steve").getInventory().getItem(0).getCount());
        // totalExperience 40 means the points came back in full.
        assertEquals(40, player("Steve").totalExperience);
        restart();
        run("tick");
        assertTrue(run("/skullgraves info " + id).toString().contains("1 entry unreadable"));
        // The grave keeps its skull while it still holds the unreadable entry.
        assertEquals(List.of(id), graves().stream().map(SkullGraveEntity::getUUID).toList());
    }

    /** A grave older than despawnTime goes at the next sweep, its contents logged, its skull removed; a younger one stays. */
    @Test
    void expiredGraveIsRemovedAtTheSweep() {
        // despawnTime is in seconds, so 5 is 100 ticks; Alice's grave is past that before the last
        // step, yet both stay until the sweep runs.
        SkullgravesConfig.despawnTime = 5;
        run("join Alice", "give Alice minecraft:diamond 5", "kill Alice", "respawn Alice", "tick 150");
        final UUID id = graves().get(0).getUUID();
        run("join Bob", "give Bob minecraft:iron_ingot 3", "kill Bob", "respawn Bob", "tick 49");
        assertEquals(2, store().all().size());
        run("tick 2");
        assertEquals(List.of("Bob"), graves().stream().map(g -> g.record().ownerName()).toList());
        assertTrue(log().contains("despawn by despawnTime=5s: grave " + id + " (owner Alice"), log());
        assertTrue(log().contains("5x minecraft:diamond"));
    }

    /** Skulls lost with their chunk's entity file come back (same uuid, contents): by the sweep, or when the chunk loads. */
    @Test
    void lostSkullsComeBack() throws IOException {
        run("join Alice", "give Alice minecraft:diamond 5", "kill Alice", "respawn Alice",
                "tp Alice 200 64 0", "give Alice minecraft:iron_ingot 3", "kill Alice", "respawn Alice", "tick");
        final List<UUID> ids = store().all().stream().map(GraveRecord::graveId).toList();
        host.stop();
        // Entity files for chunk 0,0 and chunk 12,0, since x 200 / 16 = 12.5.
        Files.delete(world("dimensions/minecraft/overworld/entities/c.0.0.dat"));
        Files.delete(world("dimensions/minecraft/overworld/entities/c.12.0.dat"));
        restart();
        assertTrue(graves().isEmpty());
        // Only the skull in the loaded chunk 0,0 is restored by the sweep; chunk 12,0 waits until
        // Alice loads it.
        run("tick 400");
        assertEquals(ids.subList(0, 1), graves().stream().map(SkullGraveEntity::getUUID).toList());
        // Split into two parts means the message appears exactly once.
        assertEquals(2, log().split("Restored a missing skull").length);
        run("join Alice", "tp Alice 200 64 0", "tick 110");
        assertEquals(ids, graves().stream().map(SkullGraveEntity::getUUID).toList());
        // Each restored skull shows its one stack.
        assertEquals(List.of(1, 1), graves().stream().map(SkullGraveEntity::syncedItemCount).toList());
        assertTrue(log().contains("Restored a missing skull for grave " + ids.get(1)), log());
    }

    /** Chunk buckets follow a grave across chunks and dimensions (negative coordinates too) and let go on removal. */
    @Test
    void chunkBucketsFollowMoves() {
        final GraveStore store = store();
        // x -0.5 floors into chunk -1 and z 15.9 into chunk 0, so the grave lands in chunk (-1,
        // 0).
        final GraveRecord grave = store.create(
                GraveRecord.create(UUID.randomUUID(), null, "", Level.OVERWORLD, new Vec3(-0.5, 64, 15.9), 0));
        assertEquals(List.of(grave), store.inChunk(Level.OVERWORLD, new ChunkPos(-1, 0)));
        // x 16 is chunk 1 and z -1 is chunk -1, so the grave moves to the nether bucket (1, -1).
        grave.setPosition(Level.NETHER, 16, 64, -1);
        assertEquals(List.of(), store.inChunk(Level.OVERWORLD, new ChunkPos(-1, 0)));
        assertEquals(List.of(grave), store.inChunk(Level.NETHER, new ChunkPos(1, -1)));
        store.remove(grave.graveId());
        assertEquals(List.of(), store.inChunk(Level.NETHER, new ChunkPos(1, -1)));
    }

    /** A store written by a newer schema still loads; an unreadable record is skipped and logged, the rest load. */
    @Test
    void newerSchemaLoadsAndABadRecordIsSkipped() throws IOException {
        host.stop();
        final UUID good = UUID.randomUUID();
        final CompoundTag bad = new CompoundTag();
        bad.putString("OwnerName", "Eve");
        // Version 3 is newer than the version the store writes; the bad record has no ids, so it
        // fails at index 0 while the good one at index 1 loads.
        nbt(world("data/minecraft/skullgraves_graves.dat"), "data", graves(3, bad, record(good)));
        restart();
        assertEquals(List.of(good), store().all().stream().map(GraveRecord::graveId).toList());
        assertTrue(log().contains("Skipping an unreadable grave record at index 0"), log());
    }
}
