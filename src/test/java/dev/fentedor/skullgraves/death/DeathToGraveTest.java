package dev.fentedor.skullgraves.death;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;
import dev.fentedor.skullgraves.store.GraveRecord;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** A player's death through the host: the grave, its contents and experience, and the gates that leave the game's drops. */
class DeathToGraveTest extends DeathHostTest {

    /** Kill in a block placed at the spot gives one grave just above it, nothing on the ground, every stack in its slot and the whole experience. */
    @Test
    void deathMakesOneGraveHoldingTheInventoryAndExperience() {
        run("join alex");
        stock("alex");
        // The stone fills the block the player stands in, so the grave rises to the first free
        // spot above it, y 65.
        run("tp alex 10.5 64 10.5", "setblock 10 64 10 stone", "kill alex");
        final List<SkullGraveEntity> graves = graves();
        assertEquals(1, graves.size());
        final SkullGraveEntity grave = graves.get(0);
        assertEquals(10.5, grave.getX(), 1e-9);
        assertEquals(65.0, grave.getY(), 1e-9);
        assertEquals(10.5, grave.getZ(), 1e-9);
        assertEquals(List.of(), groundItems());
        assertEquals(0, orbs());
        // The grave took every stack, so nothing is left on the player to drop.
        assertTrue(player("alex").getInventory().isEmpty());
        final GraveRecord record = store().get(grave.getUUID());
        assertEquals(KEPT, contents(record));
        // 5 full levels (7+9+11+13+15) plus 8 of the 17 points into level 5
        assertEquals(63, record.experience());
        // Respawn must neither pay out the stored experience as orbs nor touch the grave.
        run("respawn alex", "tick 2");
        assertEquals(0, orbs());
        assertEquals(1, graves().size());
    }

    /** Each gate leaves the game's own death drops (items and 5 levels' 35 points of orbs, or nothing) and makes no grave. */
    @Test
    void gatesLeaveTheGameDrops() {
        // The config is static and shared, so each gate is undone before the next one unless it
        // cannot affect the later deaths.
        SkullgravesConfig.enabled = false;
        killStocked("off");
        assertGameDrops(DROPPED, 35);
        SkullgravesConfig.enabled = true;

        run("gamerule keepInventory true");
        killStocked("keeper");
        // With keepInventory the game drops nothing, and the stacks come back on respawn in their
        // own slots.
        assertGameDrops(List.of(), 0);
        run("respawn keeper");
        assertEquals("32 minecraft:stone", line(player("keeper").getInventory().getItem(4)));
        run("gamerule keepInventory false");

        // This stays set for the rest of the test; the later deaths are all in the overworld.
        SkullgravesConfig.dimensionBlacklist = Set.of("minecraft:the_nether");
        run("join nether");
        stock("nether");
        run("tp nether 0.5 64 0.5 minecraft:the_nether", "kill nether");
        assertGameDrops(DROPPED, 35);

        // A spectator's death leaves no items, no orbs and no grave.
        run("join ghost", "gamemode ghost spectator");
        stock("ghost");
        run("kill ghost");
        assertGameDrops(List.of(), 0);

        // A fake player gets the game's drops: its 2 diamonds and 5 * 7 = 35 orb points.
        final FakePlayer fake = FakePlayer.get(host.server().overworld());
        fake.snapTo(5.5, 64, 5.5, 0, 0);
        fake.getInventory().setItem(3, new ItemStack(Items.DIAMOND, 2));
        fake.experienceLevel = 5;
        fake.kill(fake.level());
        assertGameDrops(List.of("2 minecraft:diamond"), 35);

        SkullgravesConfig.gravesPerPlayer = 1;
        // With one grave allowed, BLOCK_NEW keeps the first grave and lets the second death drop
        // as the game does.
        SkullgravesConfig.overflowBehavior = SkullgravesConfig.OverflowBehavior.BLOCK_NEW;
        killStocked("full");
        assertEquals(1, graves().size());
        run("respawn full");
        stock("full");
        run("kill full");
        assertEquals(1, graves().size());
        // only the first death's grave stands; what the second left is the game's
        graves().get(0).discard();
        assertGameDrops(DROPPED, 35);
    }

    /** FULL_TOTAL stores the whole total (level 31: every branch of the level costs), VANILLA_DROP the capped drop, NONE nothing while the orbs drop. */
    @Test
    void experienceModes() {
        // level 31: 315 for levels 0-14, 1080 for 15-29, 112 for 30; the game drops min(31 * 7, 100)
        run("join full", "xp full 31 levels", "kill full");
        assertEquals(1507, graves().get(0).record().experience());
        // Discarded so that graves().get(0) finds the next death's grave.
        graves().get(0).discard();

        SkullgravesConfig.xpMode = SkullgravesConfig.XpMode.VANILLA_DROP;
        run("join drop", "xp drop 31 levels", "kill drop");
        // min(31 * 7, 100) = 100, held by the grave rather than dropped as orbs.
        assertEquals(100, graves().get(0).record().experience());
        assertEquals(0, orbs());
        graves().get(0).discard();

        SkullgravesConfig.xpMode = SkullgravesConfig.XpMode.NONE;
        killStocked("none");
        assertEquals(0, graves().get(0).record().experience());
        assertEquals(KEPT, contents(graves().get(0).record()));
        // NONE stores nothing, and the game's 35 points for level 5 fall as orbs.
        assertEquals(35, orbs());
    }

    /** A capture left pending is refunded as orbs at the death spot on respawn (COPY_FROM) and dropped on disconnect. */
    @Test
    void respawnRefundsAndDisconnectForgetsAPendingCapture() {
        run("join alex", "xp alex 5 levels", "tp alex 20.5 64 20.5");
        final ServerPlayer alex = player("alex");
        GraveDeath.capture(alex);
        // Claiming 35 marks the capture as taken by a grave; the respawn then refunds it.
        assertTrue(GraveDeath.claimExperience(alex, 35));
        alex.setHealth(0);
        run("respawn alex");
        assertEquals(35, orbs());
        assertTrue(entities(ExperienceOrb.class).stream().allMatch(o -> o.distanceToSqr(20.5, 64, 20.5) < 1e-6));
        // The refund used up the capture, so a second claim finds nothing.
        assertFalse(GraveDeath.claimExperience(alex, 35));

        run("join bea");
        final ServerPlayer bea = player("bea");
        GraveDeath.capture(bea);
        run("leave bea");
        // Leaving forgets the capture without any refund.
        assertFalse(GraveDeath.claimExperience(bea, 35));
    }

    /** Joins a stocked player and kills it where it joined. */
    private void killStocked(final String name) {
        run("join " + name);
        stock(name);
        run("kill " + name);
    }

    /** No grave, exactly these items and this much orb value on the ground; then clears the ground. */
    private void assertGameDrops(final List<String> items, final int xp) {
        assertEquals(List.of(), graves());
        assertEquals(items, groundItems());
        assertEquals(xp, orbs());
        // Cleared so the next gate starts from an empty ground.
        entities(ItemEntity.class).forEach(Entity::discard);
        entities(ExperienceOrb.class).forEach(Entity::discard);
    }
}
