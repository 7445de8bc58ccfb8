// Stand-in for Minecraft 1.21.11 (net.minecraft.world.entity.LivingEntity): health, damage, death and death loot.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH_ID, 20.0F); }

    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    /**
     * Fixed at 20 in this stub. Minecraft reads it from the max health attribute, so modifiers and
     * effects can change it.
     */
    public float getMaxHealth() { return 20.0F; }
    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Math.max(0, Math.min(health, getMaxHealth()))); }
    public boolean isDeadOrDying() { return getHealth() <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // This stub has no armour, resistance or post-hit invulnerability window, so each call
        // deals the full amount. Minecraft reduces damage and ignores repeat hits for a few ticks.
        if (isRemoved() || isDeadOrDying() || amount <= 0) return false;
        setHealth(getHealth() - amount);
        markHurt();
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** The attacker's client predicts that a blow on a live target lands (its crit particles show at once). */
    @Override
    public boolean hurtClient(DamageSource source) { return isAlive(); }

    @Override
    public void kill(ServerLevel level) { hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE); }

    /** Marks the entity dead (health 0) and drops its loot; spectators drop nothing. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        setHealth(0);
        if (level() instanceof ServerLevel server && !isSpectator()) dropAllDeathLoot(server, source);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        dropEquipment(level);
        dropExperience(level, source.getEntity());
    }

    /** A plain living entity carries nothing to drop; players drop their inventory. */
    protected void dropEquipment(ServerLevel level) {}

    protected void dropExperience(ServerLevel level, @Nullable Entity attacker) {
        int xp = getExperienceReward(level, attacker);
        if (xp > 0) ExperienceOrb.award(level, position(), xp);
    }

    public int getExperienceReward(ServerLevel level, @Nullable Entity attacker) { return getBaseExperienceReward(level); }

    protected int getBaseExperienceReward(ServerLevel level) { return 0; }

    @Override protected void addAdditionalSaveData(ValueOutput output) { output.putFloat("Health", getHealth()); }
    @Override protected void readAdditionalSaveData(ValueInput input) { setHealth(input.getFloatOr("Health", getMaxHealth())); }
}
