/*
 * Tests a grave under attack on the host server: blows that cost health and finally spill items
 * and orbs, the timed ward with its message and rate-limited effects, the players who pass the
 * ward, the unbreakable switch, mending over time and the client's cracks and bone shards. Every
 * test sets SkullgravesConfig fields first, builds the same scene with graveOfB and then steps the
 * server with attack and tick commands. The client test renders frames and checks shard tints
 * against the pixels of the skin's source image.
 */
package dev.fentedor.skullgraves.grave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import dev.fentedor.skullgraves.HostTest;
import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.client.render.SkullSkin;
import dev.fentedor.skullgraves.client.render.SkullSkins;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;

/** Breaking, warding and mending a grave, and the damage its client shows. */
class GraveCombatTest extends HostTest {

    /**
     * Each test leaves at most one grave, so the first in the list is b's.
     */
    private SkullGraveEntity grave() {
        return graves().get(0);
    }

    /** b dies at (0, y, 3); a stands at (0, 64, 0) facing the grave. */
    private void graveOfB(final int y) {
        // Pitch 30 tilts a's view down toward the grave 3 blocks ahead at z 3; the two diamonds
        // and 30 experience are what a broken grave later spills, and the final tick lets the
        // grave appear.
        run("join a", "join b", "give b diamond 2", "xp b 30", "tp a 0 64 0 0 30", "tp b 0 " + y + " 3", "kill b",
                "tick");
    }

    /** Blows cost health and the last one spills items and orbs. */
    @Test
    void hitsBreakTheGrave() {
        // With 3 health each blow costs one third, so the third blow breaks the grave.
        SkullgravesConfig.skullHealth = 3;
        graveOfB(64);
        run("attack a");
        assertEquals(1F / 3F, grave().damageFraction(), 1e-6);
        assertEquals(1, sounds("block.soul_sand.break"));
        run("attack a", "attack a");
        assertTrue(graves().isEmpty());
        assertTrue(store().all().isEmpty());
        assertEquals(List.of(2), entities(ItemEntity.class).stream().map(i -> i.getItem().getCount()).toList());
        assertEquals(30, entities(ExperienceOrb.class).stream().mapToInt(ExperienceOrb::getValue).sum());
    }

    /** Ward: message on each blow, effects once per ten ticks; owner, operator, creative pass; unbreakable: none. */
    @Test
    void wardRules() {
        SkullgravesConfig.protectionTimer = 10;
        graveOfB(64);
        final ServerLevel level = host.server().overworld();
        // The particle count is taken before and after the first warded blow so the check after
        // the second blow can show that no new effects came within ten ticks.
        final int particles = level.particleLog().size();
        run("attack a");
        final int wardParticles = level.particleLog().size() - particles;
        assertEquals(1, sounds("block.amethyst_block.chime"));
        run("tick 9");
        // The readings imply the remaining time is rounded up: about 9.5 seconds left reads 10
        // here, and just under 1 second reads 1 after the 170-tick wait.
        assertTrue(run("attack a").contains("[a] (action bar) This grave is protected for 10 more seconds"));
        assertEquals(1, sounds("block.amethyst_block.chime"));
        assertEquals(particles + wardParticles, level.particleLog().size());
        run("tick 1", "attack a");
        assertEquals(2, sounds("block.amethyst_block.chime"));
        run("tick 170");
        assertTrue(run("attack a").contains("[a] (action bar) This grave is protected for 1 more seconds"));
        assertEquals(0F, grave().damageFraction());
        run("respawn b", "join c", "join d", "op c", "gamemode d creative");
        // Owner b, operator c and creative d each land one blow through the ward; at a health of
        // 30, three points give 3/30.
        for (final String p : List.of("b", "c", "d")) {
            run("tp " + p + " 0 64 0 0 30", "tick", "attack " + p);
        }
        assertEquals(3F / 30F, grave().damageFraction(), 1e-6);
        SkullgravesConfig.breakable = false;
        // With breakable off, neither the owner nor an operator adds damage.
        run("tick 10", "attack b", "attack c");
        assertEquals(3F / 30F, grave().damageFraction(), 1e-6);
    }

    /** Mends a point per healSecondsPerPoint after healDelaySeconds without a hit; 0 seconds per point never mends. */
    @Test
    void mendRules() {
        SkullgravesConfig.skullHealth = 10;
        SkullgravesConfig.healDelaySeconds = 2;
        SkullgravesConfig.healSecondsPerPoint = 1;
        graveOfB(64);
        // Health 10 makes each blow 0.1; a 2-second delay is 40 ticks, so after 39 ticks both
        // points are still missing.
        run("attack a", "attack a", "tick 39");
        assertEquals(0.2F, grave().damageFraction(), 1e-6);
        // The first point mends on the tick the delay ends.
        run("tick 1");
        assertEquals(0.1F, grave().damageFraction(), 1e-6);
        // The fresh blow restarts the delay, so mending again waits the full 40 ticks.
        run("tick 10", "attack a", "tick 39");
        assertEquals(0.2F, grave().damageFraction(), 1e-6);
        run("tick 1");
        assertEquals(0.1F, grave().damageFraction(), 1e-6);
        // After the first mend each further point takes healSecondsPerPoint, here 20 ticks: 19
        // ticks leave 0.1 and the 20th clears it.
        run("tick 19");
        assertEquals(0.1F, grave().damageFraction(), 1e-6);
        run("tick 1");
        assertEquals(0F, grave().damageFraction());
        SkullgravesConfig.healSecondsPerPoint = 0;
        // With 0 seconds per point, 200 ticks mend nothing.
        run("attack a", "tick 200");
        assertEquals(0.1F, grave().damageFraction(), 1e-6);
    }

    /** The frame draws the grave's own skin, darker as health falls; hits and impacts throw skin-tinted shards. */
    @Test
    void clientShowsCracksAndSkinShards() {
        SkullgravesConfig.skullHealth = 10;
        // b dies 4 blocks above the ground at 64, so the grave lands hard within the 15 ticks.
        graveOfB(68);
        // The 60-tick waits before each check let earlier shards die out, so each count reflects
        // only the event just before it; the last check depends on this.
        run("tick 15");
        assertTrue(shards() > 0, "a hard landing throws shards");
        run("tick 60", "attack a", "attack a", "tick 4");
        assertTrue(shards() > 0, "a hit throws shards");
        final SkullSkin skin = SkullSkins.get(grave().getId());
        final SubmitNodeStorage frame = Minecraft.getInstance().lastFrame();
        assertEquals(skin.textureId(), frame.nodes("model").get(0).texture());
        final long lightAtStage2 = brightness(skin);
        run("attack a", "attack a", "attack a", "attack a", "tick 4");
        final long lightAtStage6 = brightness(skin);
        // The damaged skin must be darker than the pristine one and darken further from two blows
        // to six.
        assertTrue(lightAtStage2 < brightness(null) && lightAtStage6 < lightAtStage2);
        assertTrue(lightAtStage6 > brightness(null) / 2, "the clear texels around the cracks darken nothing");
        run("setblock 1 64 3 stone", "tick 60");
        // The stone stands at x 1 and the grave at x 0, so this push drives it into the wall on
        // the next tick.
        grave().setDeltaMovement(1, 0, 0);
        run("tick");
        assertTrue(shards() > 0, "hitting a wall throws shards");
        // At density 0 even a blow throws no shards.
        SkullgravesConfig.particleDensity = 0;
        run("tick 60", "attack a", "tick");
        assertEquals(0, shards());
    }

    /** Renders a frame; checks every shard's tint is a skin colour and returns how many there are. */
    private int shards() {
        final NativeImage source = SkullSkin.sourceImage();
        final Set<Integer> colours = new HashSet<>();
        for (int u = 0; u < source.getWidth(); u++) {
            for (int v = 0; v < source.getHeight(); v++) {
                // Only the RGB bits are kept, since a shard's colour is compared without alpha.
                colours.add(source.getPixel(u, v) & 0xFFFFFF);
            }
        }
        final List<SubmitNodeStorage.Node> shards = Minecraft.getInstance().renderFrame().nodes("particle").stream()
                .filter(n -> n.text().equals("BoneShardParticle")).toList();
        // The assertion fails if any shard carries a tint absent from the skin's source image.
        shards.forEach(n -> assertTrue(colours.contains(n.colour() & 0xFFFFFF), "shard tint from the skin"));
        return shards.size();
    }

    /** Sum of the colour channels over the skull's head faces of the skin's texture (null: the pristine skin). */
    private static long brightness(final SkullSkin skin) {
        // A damaged skin is read from the DynamicTexture registered under its texture id, the
        // image that gets darkened, not from the source image.
        final NativeImage image = skin == null ? SkullSkin.sourceImage() : ((DynamicTexture) Minecraft.getInstance()
                .getTextureManager().getTexture(skin.textureId())).getPixels();
        long sum = 0;
        for (int u = 0; u < 32; u++) {
            for (int v = 0; v < 16; v++) {
                final int p = image.getPixel(u, v);
                // Adds blue, green and red; the alpha byte is left out.
                sum += (p & 0xFF) + (p >> 8 & 0xFF) + (p >> 16 & 0xFF);
            }
        }
        return sum;
    }
}
