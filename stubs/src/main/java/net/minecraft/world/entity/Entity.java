// Stand-in for Minecraft 1.21.11 (net.minecraft.world.entity.Entity): position and motion, collision with full-cube blocks,
// synced data, removal and saving.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    /** One counter for server and client entities, as in the game; client copies take the server's id. */
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final double EPS = 1.0E-7;
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    public double xo, yo, zo;
    public int tickCount;
    public double fallDistance;
    public boolean horizontalCollision, verticalCollision, verticalCollisionBelow, hurtMarked;
    protected boolean onGround, blocksBuilding;
    private boolean noGravity;
    @Nullable private RemovalReason removalReason;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(ValueInput input);
    protected abstract void addAdditionalSaveData(ValueOutput output);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = getBbWidth() / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    /** Places the entity without interpolation from its old position. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
    }

    /** Moves to (x, y, z) in target (components in relatives are offsets); changing level moves the entity across. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        double nx = relatives.contains(Relative.X) ? getX() + x : x, ny = relatives.contains(Relative.Y) ? getY() + y : y;
        double nz = relatives.contains(Relative.Z) ? getZ() + z : z;
        setYRot(relatives.contains(Relative.Y_ROT) ? this.yRot + yRot : yRot);
        setXRot(relatives.contains(Relative.X_ROT) ? this.xRot + xRot : xRot);
        Level old = level;
        level = target;
        snapTo(nx, ny, nz, getYRot(), getXRot());
        // Moves this same object into target, unlike the game, which recreates a non-player entity
        // in the new level and removes the old one.
        if (target != old) {
            old.onEntityRemoved(this);
            target.addFreshEntity(this);
        }
        fallDistance = 0;
        return true;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return type.getEyeHeight(); }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    /** Unit vector of where the entity looks (yaw yRot, pitch xRot, in degrees). */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public BlockPos getBlockPosBelowThatAffectsMyMovement() { return BlockPos.containing(getX(), getY() - 0.5, getZ()); }
    public boolean isUnderWater() { return level.getBlockState(BlockPos.containing(getEyePosition())).getBlock().isWater(); }

    public boolean isNoGravity() { return noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0, -g, 0));
    }

    /** Moves by motion, clipped against solid blocks: y first, then x, then z. */
    public void move(MoverType mover, Vec3 motion) {
        AABB box = bb;
        List<AABB> blocks = level.getBlockCollisions(box.expandTowards(motion));
        // Always clips y, then x, then z against full cubes and never steps up, unlike the game,
        // which clips the larger horizontal axis first and lets an entity step onto low ledges.
        double dy = collide(blocks, box, 1, motion.y);
        box = box.move(0, dy, 0);
        double dx = collide(blocks, box, 0, motion.x);
        box = box.move(dx, 0, 0);
        double dz = collide(blocks, box, 2, motion.z);
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        boolean hitX = dx != motion.x, hitZ = dz != motion.z;
        horizontalCollision = hitX || hitZ;
        verticalCollision = dy != motion.y;
        verticalCollisionBelow = verticalCollision && motion.y < 0;
        onGround = verticalCollisionBelow;
        if (horizontalCollision || verticalCollision)
            setDeltaMovement(hitX ? 0 : deltaMovement.x, verticalCollision ? 0 : deltaMovement.y, hitZ ? 0 : deltaMovement.z);
        if (onGround) fallDistance = 0; else if (dy < 0) fallDistance -= dy;
    }

    private static double collide(List<AABB> blocks, AABB box, int axis, double d) {
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        for (AABB b : blocks) {
            double[] bl = {b.minX, b.minY, b.minZ}, bh = {b.maxX, b.maxY, b.maxZ};
            boolean across = true;
            for (int i = 0; i < 3; i++) if (i != axis && (bh[i] <= lo[i] + EPS || bl[i] >= hi[i] - EPS)) across = false;
            if (!across) continue;
            if (d > 0 && bl[axis] >= hi[axis] - EPS) d = Math.min(d, bl[axis] - hi[axis]);
            else if (d < 0 && bh[axis] <= lo[axis] + EPS) d = Math.max(d, bh[axis] - lo[axis]);
        }
        return d;
    }

    public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); }

    /** Nudges this entity away from other. */
    public void push(Entity other) { push((getX() - other.getX()) * 0.05, 0, (getZ() - other.getZ()) * 0.05); }

    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean isAttackable() { return true; }
    public boolean canBeCollidedWith(@Nullable Entity other) { return false; }
    public boolean isSpectator() { return false; }
    public boolean isAlive() { return !isRemoved(); }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hitPosition) { return InteractionResult.PASS; }
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    public boolean hurtClient(DamageSource source) { return false; }
    public void markHurt() { hurtMarked = true; }

    /** Events sent by ServerLevel.broadcastEntityEvent; a plain entity reacts to none. */
    public void handleEntityEvent(byte event) {}

    public void tick() { baseTick(); }

    public void baseTick() {
        if (getY() < level.getMinY() - 64) onBelowWorld();
    }

    protected void onBelowWorld() { discard(); }

    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) { setRemoved(reason); }

    public final void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.onEntityRemoved(this);
    }

    public boolean isRemoved() { return removalReason != null; }

    public Component getName() { return Component.translatable(type.getDescriptionId()); }
    public boolean shouldShowName() { return false; }

    /** Writes the kind ("id") and all fields; false, writing nothing, for kinds that are not saved. */
    public boolean save(ValueOutput output) {
        // Removal is ignored, unlike the game, which writes nothing and returns false for an
        // entity that was killed or discarded.
        if (!type.canSerialize()) return false;
        output.putString("id", type.id().toString());
        saveWithoutId(output);
        return true;
    }

    public void saveWithoutId(ValueOutput output) {
        output.store("UUID", UUIDUtil.CODEC, uuid);
        output.store("Pos", Codec.DOUBLE.listOf(), List.of(getX(), getY(), getZ()));
        output.store("Motion", Codec.DOUBLE.listOf(), List.of(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        output.store("Rotation", Codec.FLOAT.listOf(), List.of(yRot, xRot));
        output.putDouble("fall_distance", fallDistance);
        output.putBoolean("OnGround", onGround);
        if (noGravity) output.putBoolean("NoGravity", true);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        input.read("UUID", UUIDUtil.CODEC).ifPresent(this::setUUID);
        input.read("Pos", Codec.DOUBLE.listOf()).filter(l -> l.size() == 3).ifPresent(p -> setPos(p.get(0), p.get(1), p.get(2)));
        input.read("Motion", Codec.DOUBLE.listOf()).filter(l -> l.size() == 3).ifPresent(m -> setDeltaMovement(m.get(0), m.get(1), m.get(2)));
        input.read("Rotation", Codec.FLOAT.listOf()).filter(l -> l.size() == 2).ifPresent(r -> {
            setYRot(r.get(0));
            setXRot(r.get(1));
        });
        fallDistance = input.getDoubleOr("fall_distance", 0);
        onGround = input.getBooleanOr("OnGround", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        setOldPosAndRot();
        readAdditionalSaveData(input);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", l='" + level.dimension().identifier()
                + "', x=" + String.format("%.2f, y=%.2f, z=%.2f", getX(), getY(), getZ()) + (isRemoved() ? ", removed=" + removalReason : "") + "]";
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER }
}
