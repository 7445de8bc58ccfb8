/*
 * Runs grave collection end to end through the host. graveOfSteve builds a grave holding four
 * stacks from slots 1, 3, 12 and 20 plus 55 points. Each check clicks, ticks and reads the
 * inventory and the GraveStore record. It also reads the client scene in GraveAnimations, the
 * skull's dissolve in SkullSkins and the loop sound. plannerRules calls CollectionPlanner.plan
 * directly to check slot choice, start ticks and how the experience is split.
 */
package dev.fentedor.skullgraves.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentedor.skullgraves.HostTest;
import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.client.anim.ClientCollection;
import dev.fentedor.skullgraves.client.anim.GraveAnimations;
import dev.fentedor.skullgraves.client.render.SkullSkins;
import dev.fentedor.skullgraves.client.sound.GraveCollectSoundInstance;
import dev.fentedor.skullgraves.store.GraveRecord;
import dev.fentedor.skullgraves.store.StoredEntry;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Collecting a grave through the host: right-click, flights, landings, permissions and aborts. */
class CollectTest extends HostTest {

    /** Steve dies at (10, 64, 10) with a sword (slot 1), diamonds (3), stone (12), dirt (20) and 55 xp, then comes back. */
    private int graveOfSteve() {
        // Five levels are 7+9+11+13+15 = 55 points, the grave's experience. The tick before the
        // kill sets the death spot at (10, 64, 10), and the last tp puts Steve two blocks from his
        // grave.
        run("join Steve", "give Steve minecraft:iron_sword 1 1", "give Steve minecraft:diamond 5 3",
                "give Steve minecraft:stone 64 12", "give Steve minecraft:dirt 3 20", "xp Steve 5 levels",
                "tp Steve 10 64 10", "tick", "kill Steve", "respawn Steve", "tp Steve 10 64 12", "tick");
        // Only one grave exists here; its entity id is the key for GraveAnimations and SkullSkins.
        return graves().get(0).getId();
    }

    private ItemStack slot(final String name, final int slot) {
        return player(name).getInventory().getItem(slot);
    }

    private boolean loopSoundPlaying() {
        // True while any GraveCollectSoundInstance is among the sounds the client is playing.
        return host.minecraft().getSoundManager().playing().stream()
                .anyMatch(GraveCollectSoundInstance.class::isInstance);
    }

    /** The owner's empty-handed click plays the scene on the client and lands each item at its landing tick. */
    @Test
    void ownerCollectsWithTheScene() {
        final int grave = graveOfSteve();
        run("give Steve minecraft:stick 1 0");
        // With a stick in hand the click returns PASS and starts no collection; the next tick
        // confirms there is no scene.
        assertTrue(run("use Steve").get(0).endsWith(": PASS"));
        run("tick");
        assertTrue(GraveAnimations.active().isEmpty());
        player("Steve").getInventory().setItem(0, ItemStack.EMPTY);
        // A bone now fills slot 3, the diamonds' original slot, so they must land somewhere else.
        run("give Steve minecraft:bone 1 3", "use Steve", "tick");

        final ClientCollection scene = GraveAnimations.get(grave);
        assertNotNull(scene);
        // Right after the click only the first item, the sword, is flying; the others wait for
        // their start ticks.
        assertEquals(List.of(true, false, false, false),
                scene.flyers().stream().filter(f -> f.isItem()).map(f -> f.inFlight()).toList());
        // A second click during the scene returns CONSUME and keeps the running scene rather than
        // starting a new one.
        assertTrue(run("use Steve").get(0).endsWith(": CONSUME"));
        run("tick 10");
        assertSame(scene, GraveAnimations.get(grave));
        assertTrue(scene.flyers().stream().allMatch(f -> f.inFlight()));
        final SubmitNodeStorage frame = host.minecraft().renderFrame();
        assertEquals(List.of("minecraft:iron_sword", "minecraft:diamond", "minecraft:stone", "minecraft:dirt"),
                frame.nodes("item").stream().map(n -> n.type()).toList());
        assertTrue(frame.particleCounts().getOrDefault("minecraft:soul", 0) > 0);
        assertTrue(loopSoundPlaying());
        assertTrue(SkullSkins.get(grave).isDissolving() && SkullSkins.get(grave).dissolveProgress() > 0);

        run("tick 9");
        // Nothing lands with the flight still under way, so the slot stays empty until the sword's
        // landing tick.
        assertTrue(slot("Steve", 1).isEmpty());
        run("tick");
        assertEquals(Items.IRON_SWORD, slot("Steve", 1).getItem());
        run("tick 40");
        assertEquals(Items.BONE, slot("Steve", 3).getItem());
        // With slot 3 taken the diamonds go to slot 0, the first free main slot.
        assertEquals(Items.DIAMOND, slot("Steve", 0).getItem());
        assertEquals(64, slot("Steve", 12).getCount());
        assertEquals(3, slot("Steve", 20).getCount());
        // Giving back 55 points rebuilds exactly 5 levels.
        assertEquals(5, player("Steve").experienceLevel);
        assertTrue(graves().isEmpty() && store().all().isEmpty());
        assertTrue(GraveAnimations.active().isEmpty());
        assertFalse(loopSoundPlaying());
    }

    /** A non-owner is refused by name on the action bar and nothing moves. */
    @Test
    void strangerIsRefusedByName() {
        run("join Alex");
        graveOfSteve();
        run("tp Alex 10 64 13", "tick");
        // The first printed line is the refusal shown on Alex's action bar, naming the owner.
        assertEquals("[Alex] (action bar) This grave belongs to Steve", run("use Alex", "tick").get(0));
        assertEquals("This grave belongs to Steve", host.minecraft().renderFrame().actionBar());
        assertTrue(GraveAnimations.active().isEmpty());
        assertEquals(4, store().all().iterator().next().itemCount());
        assertTrue(slot("Alex", 1).isEmpty());
    }

    /** anyoneCanCollect, creative and operator rights let a non-owner collect. */
    @ParameterizedTest
    @CsvSource({"anyone, tick", "creative, gamemode Alex creative", "ops, op Alex"})
    void whoMayCollect(final String rule, final String setup) {
        run("join Alex");
        graveOfSteve();
        run("tp Alex 10 64 13", setup, "tick");
        // The setting is applied after the setup line; the creative and ops rows leave it false,
        // so only those rights let Alex collect.
        SkullgravesConfig.anyoneCanCollect = rule.equals("anyone");
        run("use Alex", "tick 40");
        assertEquals(Items.IRON_SWORD, slot("Alex", 1).getItem());
        assertTrue(store().all().isEmpty());
    }

    /** Walking out of range, dying or changing dimension mid-scene stops delivery and the scene; the rest stays. */
    @ParameterizedTest
    @CsvSource({"tp Steve 100 64 12, tick", "kill Steve, respawn Steve", "tp Steve 10 64 12 minecraft:the_nether, tick"})
    void abortLeavesTheRestInTheGrave(final String leave, final String back) {
        run("join Alex");
        final int grave = graveOfSteve();
        run("tp Alex 10 64 14", "use Steve", "tick 21");
        // After 21 ticks the sword has landed, so three stacks remain in the record.
        assertTrue(loopSoundPlaying() && SkullSkins.get(grave).isDissolving());
        // rest is the store's live record, so later reads show any change made after this point.
        final GraveRecord rest = store().all().iterator().next();
        assertEquals(3, rest.itemCount());

        run(leave, "tick");
        assertNull(GraveAnimations.get(grave));
        assertFalse(loopSoundPlaying());
        assertFalse(SkullSkins.get(grave).isDissolving());
        // An abort clears the dissolve entirely and does not freeze it part way.
        assertEquals(0, SkullSkins.get(grave).dissolveProgress());
        run("tick 40");
        // Forty ticks after the abort nothing more has left the grave, and the whole 55 points are
        // still stored.
        assertEquals(3, rest.itemCount());
        assertEquals(55, rest.experience());

        // Back in the overworld near the grave, a new click delivers the rest and removes the
        // record.
        run(back, "tp Steve 10 64 8 minecraft:overworld", "tick", "use Steve", "tick 40");
        assertNull(store().get(rest.graveId()));
        assertEquals(5, slot("Steve", 3).getCount());
        assertEquals(5, player("Steve").experienceLevel);
    }

    /** The planner: original slots, first free main slot, drops when full, stagger under the flyer cap, wisps that add up. */
    @Test
    void plannerRules() {
        graveOfSteve();
        final ServerPlayer steve = player("Steve");
        final List<StoredEntry> entries = store().all().iterator().next().deliverable();
        CollectionPlan plan = CollectionPlanner.plan(steve, entries, 55, RandomSource.create());
        // With a free inventory each stack returns to its original slot.
        assertEquals(List.of(1, 3, 12, 20), slots(plan));
        // Items start at ticks 0, 2, 4 and 6, and the five wisps start at 1 to 5 between them.
        assertEquals(List.of(0, 2, 4, 6, 1, 2, 3, 4, 5), plan.flights().stream().map(f -> f.startTick()).toList());
        // 55 points split across five wisps gives 11 each.
        assertEquals(List.of(11, 11, 11, 11, 11), wisps(plan));
        assertEquals(28, plan.totalTicks());

        steve.getInventory().setItem(0, new ItemStack(Items.BONE));
        steve.getInventory().setItem(3, new ItemStack(Items.BONE));
        SkullgravesConfig.maxConcurrentFlyers = 5;
        SkullgravesConfig.maxXpFlyers = 3;
        plan = CollectionPlanner.plan(steve, entries, 55, RandomSource.create());
        // Slots 0 and 3 are taken, so the diamonds fall to slot 2, the first free main slot; the
        // sword keeps slot 1.
        assertEquals(List.of(1, 2, 12, 20), slots(plan));
        assertEquals(List.of(0, 4, 8, 12), plan.flights().stream().limit(4).map(f -> f.startTick()).toList());
        // A cap of three wisps splits 55 as 19, 18 and 18.
        assertEquals(List.of(19, 18, 18), wisps(plan));

        for (int i = 0; i < 36; i++) {
            steve.getInventory().setItem(i, new ItemStack(Items.BONE));
        }
        plan = CollectionPlanner.plan(steve, entries, 0, RandomSource.create());
        // With slots 0 to 35 full, every stack gets -1 and is dropped.
        assertEquals(List.of(-1, -1, -1, -1), slots(plan));
        // A total of 0 experience plans no wisp at all.
        assertTrue(plan.deliveries().stream().noneMatch(d -> d.isXp()));
    }

    private static List<Integer> slots(final CollectionPlan plan) {
        return plan.deliveries().stream().filter(d -> !d.isXp()).map(d -> d.destSlot()).toList();
    }

    private static List<Integer> wisps(final CollectionPlan plan) {
        return plan.deliveries().stream().filter(d -> d.isXp()).map(d -> d.xpAmount()).toList();
    }

    /** Landings resolve against the inventory of that moment: a slot taken since the plan, a partial fit spilled. */
    @Test
    void deliveryAtLandingTime() {
        graveOfSteve();
        run("use Steve", "tick");
        for (int i = 0; i < 35; i++) {
            if (i != 1) {
                // Filling slots 0 to 34 (except 1) with 63 stone after the plan is made forces
                // each landing to use the inventory as it is then.
                player("Steve").getInventory().setItem(i, new ItemStack(Items.STONE, 63));
            }
        }
        run("tick 40");
        assertEquals(Items.IRON_SWORD, slot("Steve", 1).getItem());
        // Slot 35 is the only empty slot left, so the diamonds land there.
        assertEquals(Items.DIAMOND, slot("Steve", 35).getItem());
        // The 34 filled slots each take one more stone, 34 of the grave's 64; that brings slot 3
        // to 64.
        assertEquals(64, slot("Steve", 3).getCount());
        // The remaining 30 stone and all 3 dirt fall within 2 blocks of Steve (squared distance
        // under 4).
        assertEquals(List.of("30 minecraft:stone", "3 minecraft:dirt"), entities(ItemEntity.class).stream()
                .filter(e -> e.distanceToSqr(player("Steve")) < 4)
                .map(e -> e.getItem().getCount() + " " + e.getItem().getItem()).toList());
        assertTrue(graves().isEmpty() && store().all().isEmpty());
    }
}
