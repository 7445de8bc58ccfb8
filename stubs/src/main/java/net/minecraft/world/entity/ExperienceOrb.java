// Stand-in for Minecraft 1.21.11 (net.minecraft.world.entity.ExperienceOrb): an orb worth some experience (no pickup here).
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private static final EntityDataAccessor<Integer> DATA_VALUE = SynchedEntityData.defineId(ExperienceOrb.class, EntityDataSerializers.INT);
    private static final int LIFETIME = 6000;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        snapTo(x, y, z, random.nextFloat() * 360, 0);
        setDeltaMovement((random.nextDouble() - 0.5) * 0.2, random.nextDouble() * 0.2, (random.nextDouble() - 0.5) * 0.2);
        entityData.set(DATA_VALUE, value);
    }

    /** Spawns orbs at pos whose values add up to amount (one per binary digit of it). */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            // This stub splits by powers of two, so 10 gives orbs of 8 and 2. Minecraft picks from
            // a fixed ladder of orb sizes and may fold the value into orbs already nearby.
            int value = Integer.highestOneBit(amount);
            amount -= value;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, value));
        }
    }

    public int getValue() { return entityData.get(DATA_VALUE); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_VALUE, 0); }
    @Override protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        double f = onGround() ? level().getBlockState(getBlockPosBelowThatAffectsMyMovement()).getBlock().getFriction() * 0.98 : 0.98;
        setDeltaMovement(getDeltaMovement().multiply(f, 0.98, f));
        if (!level().isClientSide() && ++age >= LIFETIME) discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Value", getValue());
        output.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        entityData.set(DATA_VALUE, input.getIntOr("Value", 0));
        age = input.getIntOr("Age", 0);
    }
}
