package dev.fentedor.skullgraves.grave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentedor.skullgraves.HostTest;

import java.util.Comparator;

import org.junit.jupiter.api.Test;

/** How a grave moves: gravity, ground friction, deep-water lift and the rescue from below the world. */
class GraveMotionTest extends HostTest {

    /** The grave of b's latest death at (x, y, 3) in the dimension. */
    private SkullGraveEntity death(final int x, final int y, final String dimension) {
        // The tick between kill and respawn gives the death a server tick to run before b comes
        // back.
        run("tp b " + x + " " + y + " 3 " + dimension, "kill b", "tick", "respawn b");
        // Entity ids only grow, so the highest id is the grave of this death even when older
        // graves remain.
        return graves().stream().max(Comparator.comparingInt(SkullGraveEntity::getId)).orElseThrow();
    }

    /** Falls and rests with friction; drifts up slowly in deep water. */
    @Test
    void fallsRestsAndDrifts() {
        // b carries a block before each death so that every death leaves something in a grave.
        run("join a", "join b", "give b dirt 1");
        final SkullGraveEntity fallen = death(0, 70, "minecraft:overworld");
        run("tick 30");
        assertEquals(64.0, fallen.getY());
        assertTrue(fallen.onGround());
        fallen.setDeltaMovement(0.5, 0, 0);
        run("tick");
        // One grounded tick applies the 0.6 friction twice: 0.5 * 0.36 = 0.18.
        assertEquals(0.5 * 0.6 * 0.6, fallen.getDeltaMovement().x, 1e-6);

        // Five water blocks, y 64 to 68, make the column deep enough for lift.
        for (int y = 64; y <= 68; y++) {
            run("setblock 8 " + y + " 3 water");
        }
        run("give b dirt 1");
        final SkullGraveEntity drowned = death(8, 64, "minecraft:overworld");
        run("tick 40");
        final double risen = drowned.getY() - 64;
        // Over 40 ticks the rise must stay under 0.06 a tick (2.4 blocks) yet exceed 0.05, so a
        // slow drift passes and a jump fails.
        assertTrue(risen > 0.05 && risen < 40 * 0.06, "drifted up " + risen);
    }

    /**
     * Floating holds; lifted over half a block it is released; far below it snaps back up; ground gone while
     * settling, it rises again; floating outlasts a restart.
     */
    @Test
    void voidStates() {
        run("join a", "join b", "tp a 0 10 6 minecraft:the_end", "give b dirt 1");
        final SkullGraveEntity grave = death(0, -10, "minecraft:the_end");
        run("tick 40");
        // Only 0.4 above the float height of 2.0, so the grave is pulled back.
        grave.setPos(0, 2.4, 3);
        run("tick");
        assertEquals(2.0, grave.getY());
        // One block above 2.0 it is released, and one tick of gravity takes 0.08.
        grave.setPos(0, 3, 3);
        run("tick");
        assertEquals(3 - 0.08, grave.getY(), 1e-9);
        // Far below the world it must be back at 2.0 within 21 ticks.
        grave.setPos(0, -100, 3);
        run("tick", "tick 20");
        assertEquals(2.0, grave.getY());
        run("setblock 0 0 3 stone minecraft:the_end", "tick 10");
        assertTrue(grave.getY() < 2.0, "settling");
        run("setblock 0 0 3 air minecraft:the_end", "tick 80");
        assertEquals(2.0, grave.getY());
        restart();
        run("join a", "tp a 0 10 6 minecraft:the_end", "tick 5");
        assertEquals(2.0, graves().get(0).getY());
    }
}
