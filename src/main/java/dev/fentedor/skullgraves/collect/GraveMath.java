package dev.fentedor.skullgraves.collect;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Pure geometry for the collection fly-out. No client/server classes, so both sides share one definition of the
 * path. All trajectories are polarised toward a live <em>target</em>, so moving the player mid-flight steers the
 * object smoothly instead of snapping or overshooting.
 */
public final class GraveMath {
    /** Fraction of the player's collision height where the objects converge (roughly chest level). */
    private static final double TARGET_HEIGHT_FRACTION = 0.45;
    /** Squash the lateral basis toward horizontal so the bulge reads sideways rather than as a vertical lift. */
    private static final double VERTICAL_ARC_BIAS = 0.3;

    /** Chest-level point to converge on: the player's position raised by a fraction of their height. */
    public static Vec3 targetPos(Player player, float partialTick) {
        Vec3 feet = player.getPosition(partialTick);
        // The height offset lifts the feet position toward chest level.
        return new Vec3(feet.x, feet.y + player.getBbHeight() * TARGET_HEIGHT_FRACTION, feet.z);
    }

    /**
     * Unit side direction used to fan trajectories. Built 3D from a {@code lateralAngle} so the fan spreads
     * around the grave-to-player axis rather than collapsing into a vertical plane.
     */
    public static Vec3 lateralBasis(Vec3 start, Vec3 target, float lateralAngle) {
        Vec3 toTarget = target.subtract(start);
        // When start and target coincide, the axis falls back to up so normalize never divides by
        // zero.
        Vec3 axis = toTarget.lengthSqr() < 1e-6 ? new Vec3(0, 1, 0) : toTarget.normalize();
        // The seed must not be parallel to the axis, or the cross product would be zero.
        Vec3 seed = Math.abs(axis.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = axis.cross(seed).normalize();
        Vec3 v = axis.cross(u).normalize();
        Vec3 lateral = u.scale(Mth.cos(lateralAngle)).add(v.scale(Mth.sin(lateralAngle)));
        Vec3 flat = new Vec3(lateral.x, lateral.y * VERTICAL_ARC_BIAS, lateral.z);
        // Squashing y can leave a near-zero vector when lateral is almost vertical; u is always a
        // usable unit fallback.
        if (flat.lengthSqr() < 1e-6) return u;
        return flat.normalize();
    }

    /**
     * Arc apex scaled to the grave-to-player distance, so short pickups stay tight while long ones still bulge
     * clearly sideways.
     */
    public static double arcAmplitude(Vec3 start, Vec3 target, float configuredAmplitude) {
        double distance = start.distanceTo(target);
        // The factor is 1 at 6 blocks and clamped between 0.35 and 2.5. Example: 3 blocks gives
        // half the configured amplitude.
        return configuredAmplitude * Mth.clamp(distance / 6.0, 0.35, 2.5);
    }

    /**
     * Next position for a relatively-parametrised flight. It runs the normalised eased timeline
     * {@code ease(elapsed / flightTicks)} ({@code ease(0)=0 … ease(1)=1}) forward by one tick, and finds what
     * fraction of the <em>current</em> gap that represents. So motion stays smooth even as the target moves, and
     * on the last tick it returns exactly {@code target}.
     *
     * @param current      position this tick
     * @param target       live player target
     * @param elapsedTicks ticks since the flight started
     * @param flightTicks  this flight's duration
     */
    public static Vec3 advance(Vec3 current, Vec3 target, int elapsedTicks, int flightTicks) {
        double t = ease((double) elapsedTicks / flightTicks);
        double next = ease((double) (elapsedTicks + 1) / flightTicks);
        double remaining = 1.0 - t;
        // remaining is zero only at the end, and the guard then returns exactly the target instead
        // of dividing by zero.
        double fraction = remaining <= 1e-6 ? 1.0 : (next - t) / remaining;
        // Example: flight 10, elapsed 0 gives ease 0 to 0.028, so it moves 2.8% of the current
        // gap.
        return current.add(target.subtract(current).scale(Mth.clamp(fraction, 0.0, 1.0)));
    }

    /**
     * Arc bulge at normalised progress {@code t}: a single rise-and-fall that is zero at both ends, so the object
     * settles on the target at {@code t=1}.
     */
    public static Vec3 arcOffset(Vec3 lateralDir, double arcAmplitude, float t) {
        // sin(pi*t) is zero at t = 0 and t = 1 and peaks at t = 0.5.
        double bulge = arcAmplitude * Mth.sin((float) (Math.PI * Mth.clamp(t, 0f, 1f)));
        return lateralDir.scale(bulge);
    }

    /** Smoothstep, mapping a normalised tick to eased progress. {@code t} is clamped to [0,1]. */
    private static double ease(double t) {
        double c = Mth.clamp(t, 0.0, 1.0);
        return c * c * (3.0 - 2.0 * c);
    }

    private GraveMath() {}
}
