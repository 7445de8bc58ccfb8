package dev.fentedor.skullgraves.client.particle;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A single wisp of a soul stream flowing from a start point to a target.
 *
 * <p>The wisp's position is fully driven: it moves along the straight line from
 * start to target with quadratic easing ({@code t^2}), so it starts slowly and
 * accelerates towards the target. On top of that a {@code sin(pi * t)} envelope
 * pushes it sideways along a random bow direction perpendicular to the path and
 * pulls it slightly down, peaking mid-flight and vanishing at both ends. Each
 * wisp has its own random bow direction, amplitude and sag, so many wisps blur
 * into a loose stream rather than a set of parallel rays. Gravity and physics
 * are disabled.</p>
 */
public class SoulTrailParticle extends SingleQuadParticle {

    private static final float[] SOUL = {0.24F, 0.66F, 0.92F};
    private static final float[] PALE = {0.70F, 0.93F, 1.00F};
    /** Peak sideways bow offset, in blocks. */
    private static final float BOW_AMPLITUDE = 0.11F;
    /** Base downward pull at the bow's peak. */
    private static final float SAG = 0.09F;
    /** Fraction of life spent fading in. */
    private static final float FADE_IN = 0.28F;
    /** Camera distance at which the wisp is fully hidden. */
    private static final float AT_EYE = 0.40F;
    /** Camera distance from which the wisp is fully visible. */
    private static final float CLEAR_OF_EYE = 1.20F;

    /** Fixed launch point. */
    private final double startX;
    private final double startY;
    private final double startZ;

    /** End point of the path. */
    private final Vec3 target;
    private final SpriteSet sprites;
    /** Unit bow direction (perpendicular to the path) and per-wisp signed size. */
    private final Vec3 bow;
    private final float bowAmount;
    private final float sag;
    private final float baseSize;

    protected SoulTrailParticle(
            final ClientLevel level, final double x, final double y, final double z, final Vec3 target,
            final SpriteSet sprites) {
        super(level, x, y, z, sprites.first());

        this.startX = x;
        this.startY = y;
        this.startZ = z;
        this.target = target;
        this.sprites = sprites;

        this.lifetime = 24 + this.random.nextInt(10);
        this.baseSize = 0.075F + this.random.nextFloat() * 0.05F;
        this.alpha = 0.0F;
        this.quadSize = this.baseSize * 0.65F;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        this.friction = 1.0F;

        // Build two unit vectors perpendicular to the path and spin them by a
        // random angle to get this wisp's bow direction.
        final Vec3 toTarget = target.subtract(x, y, z);
        // A start and target that coincide give a zero vector that cannot be normalized, so
        // straight up is used as the path direction instead.
        final Vec3 forward = toTarget.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 1.0, 0.0) : toTarget.normalize();
        // The seed must not be parallel to the path, or the cross product collapses to zero;
        // near-vertical paths use the x axis instead.
        final Vec3 seed = Math.abs(forward.y) > 0.99 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        final Vec3 u = forward.cross(seed).normalize();
        // forward and u are perpendicular unit vectors, so v is already unit length; normalizing
        // again only guards against rounding.
        final Vec3 v = forward.cross(u).normalize();
        final float angle = this.random.nextFloat() * Mth.TWO_PI;
        this.bow = u.scale(Mth.cos(angle)).add(v.scale(Mth.sin(angle)));
        // Random signed amplitude lets some wisps stay near the straight line
        // and others swing out wide.
        this.bowAmount = BOW_AMPLITUDE * (this.random.nextFloat() * 2.0F - 1.0F);
        // Sag ranges from 0.5 to 1.3 times SAG, that is 0.045 to 0.117 blocks at the bow's peak.
        this.sag = SAG * (0.5F + this.random.nextFloat() * 0.8F);

        // Mostly soul blue; the product of two rolls skews towards zero, so
        // only a few wisps are tinted noticeably paler.
        final float heat = this.random.nextFloat() * this.random.nextFloat();
        this.setColor(
                Mth.lerp(heat, SOUL[0], PALE[0]),
                Mth.lerp(heat, SOUL[1], PALE[1]),
                Mth.lerp(heat, SOUL[2], PALE[2]));

        // Sets the first sprite now so a wisp drawn before its first tick still has a frame that
        // matches its age.
        this.setSpriteFromAge(sprites);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void extract(final QuadParticleRenderState state, final Camera camera, final float partialTicks) {
        final double px = Mth.lerp(partialTicks, this.xo, this.x);
        final double py = Mth.lerp(partialTicks, this.yo, this.y);
        final double pz = Mth.lerp(partialTicks, this.zo, this.z);
        final double distance = camera.position().distanceTo(new Vec3(px, py, pz));
        // Maps camera distance from AT_EYE to CLEAR_OF_EYE onto 0 to 1; at 0.8 blocks close is 0.5
        // and the smoothstep below gives alpha times 0.5.
        final float close = (float) Mth.clamp((distance - AT_EYE) / (CLEAR_OF_EYE - AT_EYE), 0.0, 1.0);
        // A wisp inside AT_EYE of the camera is not drawn at all, so it never covers the player's
        // view.
        if (close <= 0.0F) {
            return;
        }
        // The distance fade changes alpha only for this draw; the ticked alpha is put back so
        // tick() keeps control of the fade curve.
        final float saved = this.alpha;
        this.alpha = saved * close * close * (3.0F - 2.0F * close);
        super.extract(state, camera, partialTicks);
        this.alpha = saved;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // age is compared before it is incremented, so the last tick that moves the wisp has age
        // equal to lifetime and t equal to 1, which puts it exactly on the target.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // Quadratic easing along the straight line from start to target.
        final float t = (float) this.age / this.lifetime;
        final float eased = t * t;
        // Positions are set outright from age rather than built up from velocity, so gravity and
        // friction have no effect on the path.
        this.x = Mth.lerp(eased, this.startX, this.target.x);
        this.y = Mth.lerp(eased, this.startY, this.target.y);
        this.z = Mth.lerp(eased, this.startZ, this.target.z);

        // sin(pi*t) peaks mid-flight and vanishes at both ends, displacing the
        // wisp by bowAmount along its bow direction plus a downward sag.
        final float swell = Mth.sin(Mth.PI * t);
        this.x += this.bow.x * this.bowAmount * swell;
        this.y += this.bow.y * this.bowAmount * swell - this.sag * swell;
        this.z += this.bow.z * this.bowAmount * swell;

        // The quad grows from 0.65 to 1.15 times baseSize at mid-flight, following the same swell
        // as the bow.
        this.quadSize = this.baseSize * (0.65F + 0.50F * swell);

        // Fade in smoothly over the first FADE_IN of its life, then fade out
        // towards the end.
        final float fadeIn = Mth.clamp(t / FADE_IN, 0.0F, 1.0F);
        final float shown = fadeIn * fadeIn * (3.0F - 2.0F * fadeIn);
        // Alpha reaches zero at t = 1; at t = 0.5, after fadeIn is complete, it is 0.75.
        this.alpha = shown * (1.0F - t * t);
        this.setSpriteFromAge(this.sprites);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {

        @Nullable
        private static SpriteSet sprites;

        public Provider(final SpriteSet sprites) {
            Provider.sprites = sprites;
        }

        @Override
        @Nullable
        public Particle createParticle(
                final SimpleParticleType type, final ClientLevel level, final double x, final double y,
                final double z, final double xSpeed, final double ySpeed, final double zSpeed,
                final RandomSource random) {
            // A generic call has no target, so the wisp targets its own spawn point.
            return sprites == null ? null : new SoulTrailParticle(level, x, y, z, new Vec3(x, y, z), sprites);
        }

        /**
         * Spawn one wisp travelling from {@code from} to {@code to} along an
         * eased, bowed path.
         */
        public static void spawn(final ClientLevel level, final Vec3 from, final Vec3 to) {
            if (sprites == null) {
                return;
            }
            Minecraft.getInstance().particleEngine
                    .add(new SoulTrailParticle(level, from.x, from.y, from.z, to, sprites));
        }

    }

}
