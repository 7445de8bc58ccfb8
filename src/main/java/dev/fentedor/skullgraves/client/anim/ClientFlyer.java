package dev.fentedor.skullgraves.client.anim;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.collect.FlightKind;
import dev.fentedor.skullgraves.collect.FlightSpec;
import dev.fentedor.skullgraves.collect.GraveMath;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * One piece flying toward the recipient: a soul particle trail plus an in-flight spin on item
 * flyers. The trail's particle mix depends on what is being carried ({@link FlightKind}).
 */
public final class ClientFlyer {
    /**
     * Spin rate of the item model in flight, separate from the skull's configured spin.
     */
    private static final float SPIN_DEGREES_PER_TICK = 9.0F;
    // Particles per flight tick at density 1.0.
    private static final double ITEM_PARTICLES_PER_TICK = 0.55;
    private static final double XP_PARTICLES_PER_TICK = 1.15;
    private static final float ACCENT_CHANCE = 0.16F;

    private final FlightSpec spec;

    private boolean launched;
    private boolean landed;
    private Vec3 start = Vec3.ZERO;
    private Vec3 lateral = Vec3.ZERO;
    private double amplitude;
    private int elapsed;
    // The base path, excluding the lateral arc, kept for the current and previous tick so the
    // rendered position can be interpolated between them.
    private Vec3 base = Vec3.ZERO;
    private Vec3 basePrev = Vec3.ZERO;
    // Position at the previous tick: the trail samples the segment since then, so its density
    // is independent of how often the display renders.
    private Vec3 previous = Vec3.ZERO;
    // Fractional particle allowance carried across ticks.
    private double particleBudget;
    // Launch-derived 0.65..1.35 multiplier on the emission spread, the same for this flyer on
    // every client, without consuming any of the launch RNG.
    private float spreadScale = 1.0F;

    public ClientFlyer(FlightSpec spec) {
        this.spec = spec;
    }

    public int startTick() {
        return spec.startTick();
    }

    public ItemStack stack() {
        return spec.stack();
    }

    public boolean isItem() {
        return spec.kind() == FlightKind.ITEM;
    }

    /** The piece is active from launch until landing. */
    public boolean inFlight() {
        return launched && !landed;
    }

    public int id() {
        return spec.id();
    }

    /** Called at this flyer's startTick, before its first position read. */
    public void launch(Vec3 gravePos, Player target) {
        // Fixed at launch; the target point is read again every tick, so the path follows a moving
        // recipient.
        this.start = gravePos.add(spec.startOffset());
        var aim = GraveMath.targetPos(target, 1.0F);
        this.lateral = GraveMath.lateralBasis(start, aim, spec.lateralAngle());
        this.amplitude = GraveMath.arcAmplitude(start, aim, spec.arcAmplitude());
        this.base = start;
        this.basePrev = start;
        this.previous = start;
        // floorMod gives 0..10, and 0.65 + k/10 * 0.7 spans 0.65..1.35; for id 1, 37 mod 11 is 4,
        // giving a scale of 0.93.
        this.spreadScale = 0.65F + Math.floorMod(spec.id() * 37, 11) / 10.0F * 0.7F;
        this.launched = true;
    }

    public void tick(ClientLevel level, Player target) {
        if (!inFlight()) return;
        this.basePrev = base;
        this.base = GraveMath.advance(base, GraveMath.targetPos(target, 1.0F), elapsed, spec.flightTicks());
        elapsed++;
        // Lands after exactly flightTicks ticks; the final tick still emits its particles.
        if (elapsed >= spec.flightTicks()) {
            landed = true;
        }
        emitParticles(level);
    }

    /** World position at {@code partialTick}: the interpolated base path plus the lateral arc. */
    public Vec3 position(float partialTick) {
        // After the first tick, elapsed - 1 + partialTick runs from 0 to 1 across that tick,
        // matching the basePrev-to-base lerp.
        var t = Mth.clamp((elapsed - 1 + partialTick) / spec.flightTicks(), 0.0F, 1.0F);
        return basePrev.lerp(base, partialTick).add(GraveMath.arcOffset(lateral, amplitude, t));
    }

    /** Spin angle in degrees at {@code partialTick} (only meaningful for items). */
    public float spin(float partialTick) {
        return (elapsed + partialTick) * SPIN_DEGREES_PER_TICK;
    }

    /** Spawns trail particles along the segment since the previous tick at the configured density. */
    private void emitParticles(ClientLevel level) {
        double density = SkullgravesConfig.particleDensity;
        var pos = position(1.0F);
        // previous is still advanced so that raising the density later does not draw a streak from
        // a stale point.
        if (density <= 0.0) {
            previous = pos;
            return;
        }
        // The trail thins toward landing.
        var t = Mth.clamp((float) elapsed / spec.flightTicks(), 0.0F, 1.0F);
        // Halves the rate by landing: factor 1.0 at launch, 0.5 at t = 1.
        double taper = 1.0 - 0.5 * t;
        double rate = isItem() ? ITEM_PARTICLES_PER_TICK : XP_PARTICLES_PER_TICK;
        particleBudget += rate * density * taper;
        int count = (int) particleBudget;
        particleBudget -= count;
        double spread = (isItem() ? 0.045 : 0.075) * spreadScale;
        for (int i = 0; i < count; i++) {
            // One jittered sample per equal slice of the segment, which spreads the particles
            // evenly along it.
            double along = (i + level.getRandom().nextDouble()) / count;
            var p = previous.lerp(pos, along);
            // Items mostly soul particles, XP mostly soul fire flames, each with the other as accent.
            ParticleOptions main = isItem() ? ParticleTypes.SOUL : ParticleTypes.SOUL_FIRE_FLAME;
            ParticleOptions accent = isItem() ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.SOUL;
            ParticleOptions particle = level.getRandom().nextFloat() < ACCENT_CHANCE ? accent : main;
            level.addParticle(
                    particle,
                    p.x + (level.getRandom().nextDouble() - 0.5) * spread,
                    p.y + (level.getRandom().nextDouble() - 0.5) * spread,
                    p.z + (level.getRandom().nextDouble() - 0.5) * spread,
                    (level.getRandom().nextDouble() - 0.5) * 0.004,
                    0.006 + level.getRandom().nextDouble() * 0.006,
                    (level.getRandom().nextDouble() - 0.5) * 0.004);
        }
        previous = pos;
    }
}
