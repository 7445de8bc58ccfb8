package dev.fentedor.skullgraves.grave;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Client-synchronized below-world correction for one grave. */
final class GraveVoidMotion {

    /**
     * Only the state is saved; positions and stall progress are rebuilt from the current Y on
     * load.
     */
    private static final String SAVE_KEY = "VoidState";

    /** Float height above the build floor. */
    private static final double FLOAT_HEIGHT = 2.0;
    /** Proportional rise speed: quick when far below, easing in as the target nears. */
    private static final double RISE_EASE = 0.25;
    /**
     * Bounds on the per-tick rise target: at least 0.03 blocks per tick so it never stalls near
     * the top, at most 0.35 so it does not shoot up.
     */
    private static final double RISE_MIN = 0.03;
    private static final double RISE_MAX = 0.35;
    /**
     * Fraction of the gap between current and target vertical speed closed each tick.
     */
    private static final double RISE_BLEND = 0.2;
    /** Close enough to the target to park. */
    private static final double ARRIVE_EPSILON = 0.05;
    /** How far above the hold height the grave may climb before it is released. */
    private static final double RELEASE_MARGIN = 0.5;
    /** Maximum downward speed while settling. */
    private static final double SETTLE_SPEED = 0.08;
    /** How far below the grave to look for ground while floating. */
    private static final double PROBE_DISTANCE = 3.0;
    /** Ticks with no measurable climb before the rise stops and the grave holds where it is. */
    private static final int STALL_TICKS = 40;
    /**
     * Ground is probed once every 5 ticks, not every tick.
     */
    private static final int PROBE_INTERVAL = 5;

    private final SkullGraveEntity grave;
    private final EntityDataAccessor<Byte> stateData;
    private final double gravity;
    private double bestY;
    private double holdY;
    private int stallTicks;

    /**
     * Stored in synced entity data by ordinal, so reordering these constants changes the meaning
     * of saved and synced values.
     */
    enum State { NONE, RISING, FLOATING, SETTLING }

    GraveVoidMotion(final SkullGraveEntity grave, final EntityDataAccessor<Byte> stateData, final double gravity) {
        this.grave = grave;
        this.stateData = stateData;
        this.gravity = gravity;
    }

    boolean isActive() {
        return state() != State.NONE;
    }

    private State state() {
        final byte ordinal = this.grave.getEntityData().get(this.stateData);
        final State[] states = State.values();
        // Unknown ordinals read as NONE, which hands the grave back to normal physics.
        return ordinal >= 0 && ordinal < states.length ? states[ordinal] : State.NONE;
    }

    private void setState(final State state) {
        // Skipped when already in the state, so a repeated RISING does not reset the stall
        // tracking.
        if (state() == state) {
            return;
        }
        this.grave.getEntityData().set(this.stateData, (byte) state.ordinal());
        if (state == State.RISING) {
            // Fresh rise, with a fresh stall verdict.
            this.bestY = this.grave.getY();
            this.stallTicks = 0;
        }
    }

    /** The lowest safe height: the build floor plus the float height. */
    private double floatHeight() {
        return this.grave.level().getMinY() + FLOAT_HEIGHT;
    }

    private void holdAt(final double y) {
        this.holdY = y;
        setState(State.FLOATING);
    }

    /** Moves the grave straight up to the float height and holds it there. */
    void onBelowWorld() {
        this.grave.setPos(this.grave.getX(), floatHeight(), this.grave.getZ());
        this.grave.setDeltaMovement(Vec3.ZERO);
        // holdY is set before the state changes so FLOATING never pins the grave to an old height.
        holdAt(floatHeight());
    }

    /** Decide the state for this tick. */
    void update() {
        final double minY = this.grave.level().getMinY();
        final double floatY = floatHeight();
        switch (state()) {
            case NONE -> {
                // Fell below the build floor: start rising.
                if (this.grave.getY() < minY) {
                    setState(State.RISING);
                }
            }
            case RISING -> {
                // Something solid caught the grave on the way up, so normal physics takes over
                // again.
                if (this.grave.onGround()) {
                    setState(State.NONE);
                    return;
                }
                if (this.grave.getY() >= floatY - ARRIVE_EPSILON) {
                    // Arrived. Stop exactly here rather than slowly bobbing around.
                    this.grave.setPos(this.grave.getX(), floatY, this.grave.getZ());
                    // Vertical motion is removed so the rise speed does not carry the grave past
                    // the target.
                    this.grave.setDeltaMovement(this.grave.getDeltaMovement().multiply(1.0, 0.0, 1.0));
                    holdAt(floatY);
                    return;
                }
                // Only climbs of more than 0.01 blocks count as progress; anything smaller builds
                // toward the 40-tick stall limit.
                if (this.grave.getY() > this.bestY + 0.01) {
                    this.bestY = this.grave.getY();
                    this.stallTicks = 0;
                } else if (++this.stallTicks >= STALL_TICKS) {
                    // No progress for too long: stop rising and hold here.
                    holdAt(this.grave.getY());
                    return;
                }
                emitThrust();
            }
            case FLOATING -> {
                if (this.grave.getY() > this.holdY + RELEASE_MARGIN) {
                    // Climbed well clear of where we parked: hand it back to normal physics.
                    setState(State.NONE);
                } else if ((this.grave.tickCount + this.grave.getId()) % PROBE_INTERVAL == 0
                        && hasGroundBelow()) {
                    // Ground within reach below: settle down onto it.
                    setState(State.SETTLING);
                }
            }
            case SETTLING -> {
                if (this.grave.onGround() || this.grave.getY() < minY) {
                    // Falling through the floor while settling starts a new rise; landing returns
                    // the grave to normal physics.
                    setState(this.grave.getY() < minY ? State.RISING : State.NONE);
                }
            }
        }
    }

    /** Shape vanilla's movement step for the current state. */
    void applyMotion() {
        final Vec3 motion = this.grave.getDeltaMovement();
        switch (state()) {
            case RISING -> {
                // Speed proportional to the remaining distance, clamped, blended into the current velocity.
                final double target = Mth.clamp((floatHeight() - this.grave.getY()) * RISE_EASE, RISE_MIN, RISE_MAX);
                this.grave.setDeltaMovement(motion.x, Mth.lerp(RISE_BLEND, motion.y, target), motion.z);
            }
            case FLOATING -> {
                // Hold at the parked height: the server pins the position, both sides drop vertical motion.
                if (!this.grave.level().isClientSide()) {
                    this.grave.setPos(this.grave.getX(), this.holdY, this.grave.getZ());
                }
                this.grave.setDeltaMovement(motion.x, 0.0, motion.z);
            }
            case SETTLING -> {
                // Reduced gravity, capped at the settle speed.
                this.grave.setDeltaMovement(motion.x, Math.max(-SETTLE_SPEED, motion.y - this.gravity * 0.25), motion.z);
            }
            default -> {
                // NONE: vanilla gravity applies unchanged.
            }
        }
    }

    /** Whether real ground lies within the probe depth below the grave, any shape. */
    private boolean hasGroundBelow() {
        final Vec3 from = this.grave.position();
        final Vec3 to = from.subtract(0.0, PROBE_DISTANCE, 0.0);
        final BlockHitResult hit = this.grave.level().clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this.grave));
        return hit.getType() != HitResult.Type.MISS;
    }

    /** The soul-fire jet beneath a rising grave, sent from the server. */
    private void emitThrust() {
        if (!(this.grave.level() instanceof ServerLevel server)) {
            return;
        }
        // Particles start just above the grave's base position.
        final Vec3 under = this.grave.position().add(0.0, SkullGraveEntity.HOVER_BASE - 0.1, 0.0);
        for (int i = 0; i < 2; i++) {
            final double dx = (this.grave.effectRandom().nextDouble() - 0.5) * 0.25;
            final double dz = (this.grave.effectRandom().nextDouble() - 0.5) * 0.25;
            // A count of 0 makes the velocity exact: the flames jet downward with a small outward
            // drift.
            server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, under.x + dx, under.y, under.z + dz,
                    0, dx * 0.4, -0.25, dz * 0.4, 1.0);
        }
    }

    /**
     * A missing key reads as 0, which is NONE. The stall and hold values start from the loaded
     * position, so a saved FLOATING grave holds where it was loaded.
     */
    void read(final ValueInput tag) {
        final byte ordinal = tag.getByteOr(SAVE_KEY, (byte) 0);
        final State[] states = State.values();
        setState(ordinal >= 0 && ordinal < states.length ? states[ordinal] : State.NONE);
        this.bestY = this.grave.getY();
        this.holdY = this.grave.getY();
        this.stallTicks = 0;
    }

    void write(final ValueOutput tag) {
        tag.putByte(SAVE_KEY, (byte) state().ordinal());
    }
}
