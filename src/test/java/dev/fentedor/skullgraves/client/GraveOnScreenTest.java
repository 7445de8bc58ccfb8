/*
 * Checks what the local player sees of a grave by rendering frames through the host and reading
 * the stored nodes. Skull and glow come from model nodes, the name tag from text nodes, trail and
 * crits from particle counts, and the cue from hud nodes. Each check builds Alice's grave with
 * grave(), moves players, ticks and changes SkullgravesConfig fields at run time. It then reads
 * the frame rendered after each step.
 */
package dev.fentedor.skullgraves.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentedor.skullgraves.HostTest;
import dev.fentedor.skullgraves.SkullgravesConfig;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.SubmitNodeStorage.Node;
import net.minecraft.util.Mth;

import org.junit.jupiter.api.Test;

/** The grave as the local player sees it: skull, name tag, glow, trail, crosshair cue and crit particles. */
class GraveOnScreenTest extends HostTest {

    /**
     * The texture the grave's skull is expected to carry.
     */
    private static final String SKELETON = "minecraft:textures/entity/skeleton/skeleton.png";

    /** Alice dies with three diamonds, two apples and 30 experience; her grave floats at (0.5, 64, 0.5). */
    private void grave() {
        // Three diamonds and two apples make two stacks, which is why the cue later reads "2
        // items".
        run("join Alice", "give Alice minecraft:diamond 3", "give Alice minecraft:apple 2 1", "xp Alice 30", "kill Alice",
                "respawn Alice");
    }

    /**
     * Renders one frame with the frame command and returns what it stored; lastFrame reads that
     * same frame again without rendering a new one.
     */
    private SubmitNodeStorage frame() {
        run("frame");
        return host.minecraft().lastFrame();
    }

    /**
     * The skull is the first model node of type entity_cutout; orElseThrow fails the check when no
     * skull was drawn.
     */
    private static Node skull(final SubmitNodeStorage frame) {
        return frame.nodes("model").stream().filter(n -> n.type().equals("entity_cutout")).findFirst().orElseThrow();
    }

    private static List<Node> glow(final SubmitNodeStorage frame) {
        // Glow is drawn as energy_swirl model nodes, so an empty list means no glow at all.
        return frame.nodes("model").stream().filter(n -> n.type().equals("energy_swirl")).toList();
    }

    /** The solid letters of the wavy name tag, in order. */
    private static String letters(final SubmitNodeStorage frame) {
        // Each wavy letter is its own shadowed text node, so joining them spells the name; the
        // plain tag uses name_tag nodes and leaves this empty.
        return frame.nodes("text").stream().filter(n -> n.type().equals("normal+shadow")).map(Node::text)
                .collect(Collectors.joining());
    }

    private static int trail(final SubmitNodeStorage frame) {
        // getOrDefault gives 0 when the frame drew no soul trail particle.
        return frame.particleCounts().getOrDefault("SoulTrailParticle", 0);
    }

    /** The skull bobs and spins at the set rate with its skin, under a wavy, plain or no name tag. */
    @Test
    void skullSpinsBobsAndCarriesItsOwnersName() {
        grave();
        run("tp Alice 4 64 0.5", "tick");
        final Node first = skull(frame());
        run("tick");
        final SubmitNodeStorage next = frame();
        final Node second = skull(next);
        assertEquals(SKELETON, String.valueOf(first.texture()));
        // wrapDegrees keeps the difference within -180 to 180, so a turn across 360 still measures
        // as the default 3 degrees per tick.
        assertEquals(3F, Mth.wrapDegrees(second.yaw() - first.yaw()), 0.01F);
        // Between two ticks the skull's height changes but stays within the band from 64.1 to 64.3
        // above the block.
        assertTrue(second.pos().y != first.pos().y && second.pos().y > 64.1 && second.pos().y < 64.3, "bobs");
        assertEquals("Alice", letters(next));
        // More than one distinct height among the letters shows they follow a wave rather than one
        // line.
        assertTrue(next.nodes("text").stream().map(n -> n.pos().y).distinct().count() > 1, "letters ride a wave");

        // The setting is read live; a negative rate turns the skull backwards by 10 degrees a
        // tick.
        SkullgravesConfig.spinDegreesPerTick = -10;
        final float before = skull(frame()).yaw();
        run("tick");
        assertEquals(-10F, Mth.wrapDegrees(skull(frame()).yaw() - before), 0.01F);

        SkullgravesConfig.wavyNameTag = false;
        final SubmitNodeStorage plain = frame();
        assertEquals("", letters(plain));
        // With the wave off the name moves into a single plain name_tag node, and no wavy letters
        // remain.
        assertEquals(List.of("Alice"), plain.nodes("name_tag").stream().map(Node::text).toList());
        SkullgravesConfig.showNameTag = false;
        assertTrue(frame().nodes("name_tag").isEmpty());
    }

    /** During a collection the name's letters leave one by one. */
    @Test
    void lettersLeaveOneByOneDuringCollection() {
        // A flight of 80 ticks stretches the collection, so frames can catch the name while it is
        // partly gone.
        SkullgravesConfig.flightTicks = 80;
        grave();
        run("tick", "use Alice");
        boolean partial = false;
        for (int i = 0; i < 80 && !graves().isEmpty(); i++) {
            run("tick");
            final int left = letters(frame()).length();
            // Alice has five letters, so any count from 1 to 4 is a name part way through leaving.
            partial |= left > 0 && left < 5;
        }
        assertTrue(partial, "some letters gone while others stay");
    }

    /** Glow and soul trail while the owner is in range, stronger nearer; none when out of range or off. */
    @Test
    void ownerNearbyLightsTheSkullAndDrawsTheTrail() {
        grave();
        run("tp Alice 6.5 64 0.5", "tick");
        // The lowest byte of the glow colour serves as its strength; at 6 blocks it is expected to
        // be 127 or less.
        final int far = glow(frame()).get(0).colour() & 0xFF;
        run("tp Alice 1.5 64 0.5", "tick 34");
        final SubmitNodeStorage near = frame();
        assertTrue(far <= 127 && (glow(near).get(0).colour() & 0xFF) >= 132, "stronger nearer: " + far);
        assertTrue(trail(near) > 0);
        for (final Node wisp : near.nodes("particle")) {
            assertTrue(String.valueOf(wisp.texture()).startsWith("skullgraves:soul_trail_"), wisp.line());
            // Alice stands at x 1.5 and the skull at x 0.5, so each wisp must lie between them,
            // with 0.2 to spare on the owner's side and 0.3 past the skull.
            assertTrue(wisp.pos().x >= 0.3 && wisp.pos().x <= 1.8, "between owner and skull: " + wisp.line());
        }

        // At 7.6 blocks the owner is out of range, so both the trail and the glow stop.
        run("tp Alice 7.6 64 0.5", "tick 40");
        assertEquals(0, trail(frame()));
        assertTrue(glow(host.minecraft().lastFrame()).isEmpty());
        SkullgravesConfig.showProximityTrail = false;
        run("tp Alice 1.5 64 0.5", "tick 40");
        assertEquals(0, trail(frame()));
        assertTrue(glow(host.minecraft().lastFrame()).isEmpty());
        SkullgravesConfig.showProximityTrail = true;
        // A density of 0 draws no trail even while the trail is switched on and the owner is near.
        SkullgravesConfig.particleDensity = 0;
        run("tick 40");
        assertEquals(0, trail(frame()));
    }

    /** No trail flows while the grave is being collected. */
    @Test
    void noTrailWhileCollecting() {
        SkullgravesConfig.flightTicks = 80;
        grave();
        // Forty ticks into an 80-tick flight the grave still stands, so the missing trail comes
        // from the collection and not from a removed grave.
        run("tick", "use Alice", "tick 40");
        assertEquals(1, graves().size());
        assertEquals(0, trail(frame()));
    }

    /** Looking at the grave shows its contents after the crosshair, as a collection cut short leaves them; looking away or at another shows none. */
    @Test
    void crosshairCueShowsWhileLookingAtTheGrave() {
        grave();
        // Yaw 90 faces toward negative x, so from x 3 Alice looks back at the grave at x 0.5.
        run("tp Alice 3 64 0.5 90 20", "tick");
        final List<Node> hud = frame().nodes().stream().filter(n -> n.kind().startsWith("hud")).toList();
        assertEquals("2 items, 30 xp", hud.get(hud.size() - 1).text());
        // A hud_fill node before the cue text shows the crosshair is drawn first and the cue on
        // top of it.
        assertTrue(hud.subList(0, hud.size() - 1).stream().anyMatch(n -> n.kind().equals("hud_fill")), "crosshair first");

        run("tp Alice 3 64 0.5 -90 20", "tick");
        assertTrue(frame().nodes("hud_text").isEmpty());
        // Bob at x 1.5 stands between Alice and the grave, so the crosshair hits Bob and no cue is
        // shown.
        run("join Bob", "tp Bob 1.5 64 0.5", "tp Alice 3 64 0.5 90 20", "tick");
        assertTrue(frame().nodes("hud_text").isEmpty());

        SkullgravesConfig.maxCollectDistance = 4;
        SkullgravesConfig.staggerTicks = 40;
        // With a reach of 4 and 40 ticks between flights, moving Alice to x 9 after 30 ticks cuts
        // the collection short. One stack and 20 of the 30 points are left behind.
        run("leave Bob", "use Alice", "tick 30", "tp Alice 9 64 0.5", "tick", "tp Alice 3 64 0.5 90 20", "tick");
        assertTrue(run("/skullgraves list").get(1).contains("1 items, 20 xp"));
        // The cue must match the server's list, so the synced count and experience follow the
        // partial collection.
        assertEquals(List.of("1 items, 20 xp"), frame().nodes("hud_text").stream().map(Node::text).toList());
    }

    /** A jumping sharpness hit on the grave bursts no (magic) crits on either side; on a player it still does. */
    @Test
    void critParticlesSkipGravesButNotPlayers() {
        grave();
        run("join Bob", "give Alice minecraft:diamond_sword 1 0 sharpness=3", "tp Alice 1.5 64 0.5", "tp Bob 2 64 2", "tick");
        run("jump Alice", "attack Alice");
        final SubmitNodeStorage predicted = frame();
        run("tick");
        final SubmitNodeStorage sent = frame();
        // The predicted frame is drawn before the server tick and the sent frame after it, so
        // crits must be missing from both sides.
        for (final SubmitNodeStorage frame : List.of(predicted, sent)) {
            assertEquals(0, frame.particleCounts().getOrDefault("minecraft:enchanted_hit", 0));
            assertEquals(0, frame.particleCounts().getOrDefault("minecraft:crit", 0));
        }
        // Bone shard particles show the swing really reached the grave, so the missing crits are
        // not a missed hit.
        assertTrue(sent.particleCounts().getOrDefault("BoneShardParticle", 0) > 0, "the hit landed");

        run("jump Alice", "attack Alice Bob");
        final int magic = frame().particleCounts().getOrDefault("minecraft:enchanted_hit", 0);
        // Against a player the client shows crits at once, before any tick.
        assertTrue(magic > 0 && frame().particleCounts().getOrDefault("minecraft:crit", 0) > 0, "client predicted");
        run("tick");
        // The server tick adds more enchanted hits on top of the predicted ones.
        assertTrue(frame().particleCounts().getOrDefault("minecraft:enchanted_hit", 0) > magic, "server sent");
    }
}
