package dev.fentedor.skullgraves.client.render;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.client.particle.BoneShardParticle;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Debris sourced from the skull itself.
 *
 * <p>The head is treated as six square faces of 8x8 texels. Each shard picks a
 * face and a texel on it, is placed at that point of the currently hovering and
 * spinning head, flies outward along the face normal, and is tinted with the
 * skin colour of that texel.</p>
 */
public final class SkullShards {

    private static final float TEXEL = 1.0F / 16.0F;

    /**
     * Faces: texture origin in the skin (u, v), plane origin (x, y, z) in
     * blocks, u axis vector, v axis vector, then the outward normal (x, y, z).
     */
    private static final float[][] FACES = {
            {8, 0, 0.25F, 0.5F, 0.25F, -1, 0, 0, 0, 0, -1, 0, 1, 0},        // top (+y)
            {16, 0, 0.25F, 0, 0.25F, -1, 0, 0, 0, 0, -1, 0, -1, 0},     // underside (-y)
            {0, 8, 0.25F, 0.5F, 0.25F, 0, 0, -1, 0, -1, 0, 1, 0, 0},       // +x
            {8, 8, 0.25F, 0.5F, -0.25F, -1, 0, 0, 0, -1, 0, 0, 0, -1},      // -z
            {16, 8, -0.25F, 0.5F, -0.25F, 0, 0, 1, 0, -1, 0, -1, 0, 0},    // -x
            {24, 8, -0.25F, 0.5F, 0.25F, 1, 0, 0, 0, -1, 0, 0, 0, 1}        // +z
    };

    /** The underside, used for ground impacts. */
    private static final int FACE_UNDERSIDE = 1;

    /** The four side faces, used for other impacts. */
    private static final int[] SIDE_FACES = {2, 3, 4, 5};

    private static final RandomSource RANDOM = RandomSource.create();

    /** Base outward launch speed, blocks per tick. */
    private static final double LAUNCH_SPEED = 0.10;

    /**
     * Emit {@code count} fragments from the cracked texels of the current
     * damage stage. No-op when the stage has no crack mask.
     */
    public static void burst(final SkullGraveEntity grave, final int count) {
        // Damage is split into ten stages, 0 to 9; a damage fraction of 1.0 is clamped into stage
        // 9.
        final int stage = Mth.clamp((int) (grave.damageFraction() * 10.0F), 0, 9);
        final float[] mask = SkullSkin.crackMask(stage);
        if (mask == null) {
            return;
        }
        emit(grave, count, mask, null, 1.0);
    }

    /**
     * Emit {@code count} fragments from anywhere on the underside (ground
     * impact) or the side faces, at reduced speed.
     */
    public static void impact(final SkullGraveEntity grave, final int count, final boolean ground) {
        emit(grave, count, null, ground ? new int[]{FACE_UNDERSIDE} : SIDE_FACES, 0.7);
    }

    private static void emit(final SkullGraveEntity grave, final int count, @Nullable final float[] mask,
                             @Nullable final int[] faces, final double speedScale) {
        final ClientLevel level = grave.level() instanceof ClientLevel client ? client : null;
        if (level == null) {
            return;
        }
        // Density setting scales the shard count; zero disables shards.
        if (SkullgravesConfig.particleDensity <= 0.0) {
            return;
        }
        // Current head placement: hover + spin, mirroring the renderer.
        final float age = grave.tickCount;
        final float hover = SkullGraveEntity.HOVER_BASE + Mth.sin(age * 0.1F) * SkullGraveEntity.BOB_AMPLITUDE;
        final float spin = (float) Math.toRadians(age * SkullgravesConfig.spinDegreesPerTick);
        final float sin = Mth.sin(spin);
        final float cos = Mth.cos(spin);

        // Rounding up means any positive density still gives at least one shard when count is
        // positive.
        final int wanted = (int) Math.ceil(count * SkullgravesConfig.particleDensity);
        for (int i = 0; i < wanted; i++) {
            final float[] face = FACES[faces == null ? RANDOM.nextInt(FACES.length)
                    : faces[RANDOM.nextInt(faces.length)]];
            final int texel = pickTexel(mask);
            // A masked pick can fail, so fewer than the wanted shards may come out.
            if (texel < 0) {
                continue;
            }
            final int sx = texel % 8;
            final int sy = texel / 8;
            final float u = (sx + 0.5F) * TEXEL;
            final float v = (sy + 0.5F) * TEXEL;
            // Point on the face plane, spun with the head about the y axis.
            final float mx = face[2] + face[5] * u + face[8] * v;
            final float my = face[3] + face[6] * u + face[9] * v;
            final float mz = face[4] + face[7] * u + face[10] * v;
            final Vec3 offset = rotateY(mx, mz, sin, cos, my + hover);
            final Vec3 position = grave.position().add(offset);
            final Vec3 normal = rotateY(face[11], face[13], sin, cos, face[12]);
            // Fling outward with an upward kick and a little sideways scatter.
            final Vec3 velocity = normal.scale(LAUNCH_SPEED * speedScale * (0.6 + RANDOM.nextDouble() * 0.8))
                    .add((RANDOM.nextDouble() - 0.5) * 0.04, 0.04 + RANDOM.nextDouble() * 0.04, (RANDOM.nextDouble() - 0.5) * 0.04);
            final int colour = SkullSkin.sourceColour((int) face[0] + sx, (int) face[1] + sy);
            // Skip fully-transparent source pixels: no fragment of a hole.
            if (colour >>> 24 != 0) {
                BoneShardParticle.Provider.spawn(level, position, velocity, colour);
            }
        }
    }

    /**
     * Random texel of an 8x8 face; with a mask, only a cracked texel, giving
     * up after 24 tries.
     */
    private static int pickTexel(@Nullable final float[] mask) {
        if (mask == null) {
            return RANDOM.nextInt(64);
        }
        // With a sparse mask, 24 random tries bound the cost; if no cracked texel turns up, -1 is
        // returned and the shard is skipped.
        for (int attempt = 0; attempt < 24; attempt++) {
            final int texel = RANDOM.nextInt(64);
            if (mask[texel] > 0.0F) {
                return texel;
            }
        }
        return -1;
    }

    private static Vec3 rotateY(final float x, final float z, final float sin, final float cos, final float y) {
        // The spin rotates about the vertical axis; it matches the renderer's YP rotation of the
        // model, which is already flipped by the −1 scale.
        return new Vec3(x * cos + z * sin, y, -x * sin + z * cos);
    }

    private SkullShards() {
    }
}
