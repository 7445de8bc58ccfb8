package dev.fentedor.skullgraves.grave;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Server-side particle and sound effects for graves. */
public final class GraveEffects {

    private static final int WARD_RING_MOTES = 20;
    private static final double WARD_RING_RADIUS = 0.55;

    /** Breaking the grave: a bone crack plus the soul escaping, with a particle burst at the grave's centre. */
    public static void breakBurst(final ServerLevel level, final Vec3 centre, final RandomSource random) {
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.BONE_BLOCK_BREAK, SoundSource.BLOCKS,
                1.1F, 0.7F + random.nextFloat() * 0.2F);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 1.0F, 0.5F);
        level.sendParticles(ParticleTypes.SOUL, centre.x, centre.y, centre.z,
                60, 0.2, 0.2, 0.2, 0.14);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, centre.x, centre.y, centre.z,
                24, 0.1, 0.1, 0.1, 0.08);
    }

    /**
     * The ward: a ring of soul-fire flames around the grave, facing the given position, with soul
     * motes and a soft chime.
     */
    public static void ward(final ServerLevel level, final Vec3 centre, final Vec3 from, final RandomSource random) {
        final Vec3 normal = facing(centre, from);
        // The cross product with a reference close to parallel to the normal would be nearly zero,
        // so the reference switches to the X axis when the normal is near vertical.
        final Vec3 reference = Math.abs(normal.y) > 0.9 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        // u and v are perpendicular unit vectors in the plane facing the viewer, so the ring lies
        // flat toward them.
        final Vec3 u = normal.cross(reference).normalize();
        final Vec3 v = normal.cross(u).normalize();
        for (int i = 0; i < WARD_RING_MOTES; i++) {
            // 2π over 20 steps places the motes 18 degrees apart around the full circle.
            final double angle = Mth.TWO_PI * i / WARD_RING_MOTES;
            final double cos = Math.cos(angle);
            final double sin = Math.sin(angle);
            final Vec3 radial = u.scale(cos).add(v.scale(sin));
            final Vec3 at = centre.add(radial.scale(WARD_RING_RADIUS));
            // Each flame drifts slightly outward (0.05) and forward along the normal (0.12).
            final Vec3 motion = radial.scale(0.05).add(normal.scale(0.12));
            // count=0 with a velocity vector gives that exact direction instead of a spread cloud.
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, at.x, at.y, at.z, 0, motion.x, motion.y, motion.z, 1.0);
        }
        level.sendParticles(ParticleTypes.SOUL, centre.x, centre.y, centre.z, 6, 0.12, 0.12, 0.12, 0.02);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 0.7F, 0.5F);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
                0.5F, 1.6F + random.nextFloat() * 0.2F);
    }

    private static Vec3 facing(final Vec3 centre, final Vec3 from) {
        // Only the horizontal offset counts, so the ring always stands upright and turns toward
        // the viewer around the vertical axis.
        final Vec3 flat = new Vec3(from.x - centre.x, 0.0, from.z - centre.z);
        // When the viewer is almost directly above or below (offset under 0.01 blocks), the normal
        // falls back to straight up and the ring lies flat.
        return flat.lengthSqr() < 1.0E-4 ? new Vec3(0.0, 1.0, 0.0) : flat.normalize();
    }

    private GraveEffects() {
    }
}
