/*
 * Keeps a player's grave as a floating, breakable skull entity whose contents live in a GraveStore
 * record keyed by the entity's UUID. On each server tick the entity moves (void motion, then
 * deep-fluid lift, then gravity), reports hard impacts, and on its first tick resolves its record.
 * It then runs a pending collection or mends, persists its position now and then, and flushes
 * display data into synced entity data. Clients read only those synced fields for the name,
 * counts, collecting flag and damage fraction. Player melee blows wear health down unless the
 * protection window wards the attacker; at zero health the record is spilled as items and
 * experience and, once empty, deleted from the store.
 */
package dev.fentedor.skullgraves.grave;

import com.mojang.logging.LogUtils;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.client.render.SkullShards;
import dev.fentedor.skullgraves.collect.ServerCollection;
import dev.fentedor.skullgraves.platform.Services;
import dev.fentedor.skullgraves.store.GraveRecord;
import dev.fentedor.skullgraves.store.GraveStore;
import dev.fentedor.skullgraves.store.StoredEntry;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class SkullGraveEntity extends Entity {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Owner UUID as a string, empty when the record has none or is absent; syncedOwnerId parses it
     * back on the client.
     */
    private static final EntityDataAccessor<String> DATA_OWNER = SynchedEntityData
            .defineId(SkullGraveEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_OWNER_NAME = SynchedEntityData
            .defineId(SkullGraveEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_ITEM_COUNT = SynchedEntityData
            .defineId(SkullGraveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_XP = SynchedEntityData
            .defineId(SkullGraveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_COLLECTING = SynchedEntityData
            .defineId(SkullGraveEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_HEALTH = SynchedEntityData
            .defineId(SkullGraveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_MAX_HEALTH = SynchedEntityData
            .defineId(SkullGraveEntity.class, EntityDataSerializers.INT);
    /**
     * Handed to GraveVoidMotion together with GRAVITY; its default is the NONE state's ordinal.
     */
    private static final EntityDataAccessor<Byte> DATA_VOID_STATE = SynchedEntityData.defineId(
            SkullGraveEntity.class, EntityDataSerializers.BYTE);

    /**
     * The three event ids are broadcast by the server and matched in handleEntityEvent on the
     * client; any other id falls through to the superclass.
     */
    private static final byte EVENT_STRUCK = 60;
    /**
     * Written to the save only when no legacy payload is pending, and read back into storeV2.
     */
    private static final String KEY_STORE_V2 = "StoreV2";
    private static final int SHARDS_PER_HIT = 9;
    private static final int SHARDS_PER_IMPACT = 7;
    private static final byte EVENT_IMPACT_GROUND = 61;
    private static final byte EVENT_IMPACT_WALL = 62;
    /**
     * trackPosition fires once per this many ticks, offset by entity id so graves do not all write
     * on the same tick.
     */
    private static final int POSITION_SYNC_INTERVAL = 100;
    /**
     * Compared against a squared distance, so it counts as moved beyond 0.5 blocks.
     */
    private static final double POSITION_EPSILON = 0.25;
    private static final double GRAVITY = 0.08;
    /**
     * Per-tick speed that a blocked move must exceed, downward for the ground or horizontally for
     * a wall, to count as an impact.
     */
    private static final double IMPACT_SPEED = 0.28;
    private static final int IMPACT_COOLDOWN = 8;
    private static final int WARD_COOLDOWN = 10;
    public static final float SKULL_SIZE = 0.5F;
    public static final float BOB_AMPLITUDE = 0.07F;
    public static final float FLOAT_GAP = 0.14F;
    public static final float BOX_HEIGHT = 0.78F;
    /**
     * 0.14 + 0.07 = 0.21; skullCentre adds half of SKULL_SIZE, putting the centre 0.46 above the
     * entity position.
     */
    public static final float HOVER_BASE = FLOAT_GAP + BOB_AMPLITUDE;

    @Nullable
    private GraveRecord record;
    /**
     * False after a load until the first server tick or breakOpen calls resolveRecord.
     */
    private boolean recordResolved;
    /**
     * Acted on in tick, which discards the entity through super.remove.
     */
    private boolean deleteQueued;
    /** Pre-inversion payload, held until the first server tick migrates it into the store. */
    @Nullable
    private CompoundTag legacyPayload;
    /** Set once a record has ever existed, so a lost one is never silently recreated. */
    private boolean storeV2;
    /** Set when the display data needs flushing to the synced entity data. */
    private boolean displayDirty;
    /**
     * Non-null while a collection runs; interact refuses to start another and tick skips mending
     * meanwhile.
     */
    @Nullable
    private ServerCollection collection;

    /**
     * Server-side health, mirrored into DATA_HEALTH whenever it changes so clients can draw
     * damage.
     */
    private int health;
    private int maxHealth = 1;
    /**
     * Reset to zero by each landed blow and counted up by mend.
     */
    private int ticksSinceDamage;
    private int impactCooldown;
    private int wardCooldown;

    private final GraveVoidMotion voidMotion = new GraveVoidMotion(this, DATA_VOID_STATE, GRAVITY);

    /**
     * Synced health is set here from config so a fresh entity shows full health before any record
     * sync; blocksBuilding keeps blocks from being placed into its box.
     */
    public SkullGraveEntity(EntityType<? extends SkullGraveEntity> type, Level level) {
        super(type, level);
        this.blocksBuilding = true;
        this.maxHealth = Math.max(1, SkullgravesConfig.skullHealth);
        this.health = maxHealth;
        this.entityData.set(DATA_HEALTH, health);
        this.entityData.set(DATA_MAX_HEALTH, maxHealth);
    }

    /** Positions a newly placed grave and resets its health. */
    public void initialisePlacement(Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
        this.maxHealth = Math.max(1, SkullgravesConfig.skullHealth);
        this.health = maxHealth;
        // Marks this grave as store-backed, so if its record is later lost, resolveRecord discards
        // the grave instead of creating an empty one.
        storeV2 = true;
    }

    /** Server-side attachment of a freshly created record. */
    public void attachRecord(GraveRecord record) {
        this.record = record;
        this.recordResolved = true;
        this.legacyPayload = null;
        this.storeV2 = true;
        // Pushes display data at once instead of waiting for the end of a server tick.
        syncDisplayData();
    }

    @Nullable
    public GraveRecord record() {
        return record;
    }

    @Nullable
    private GraveStore store() {
        // May return null; every caller checks before using it.
        return GraveStore.get(level());
    }

    /**
     * Defers the flush to the end of the server tick, so several changes in one tick cost a single
     * write.
     */
    private void syncLater() {
        displayDirty = true;
    }

    void syncDisplayData() {
        displayDirty = false;
        // Every field falls back to an empty or zero value when the record is null, so a grave
        // without a record shows nothing.
        entityData.set(DATA_OWNER, record != null && record.ownerId() != null ? record.ownerId().toString() : "");
        entityData.set(DATA_OWNER_NAME, record == null ? "" : record.ownerName());
        entityData.set(DATA_ITEM_COUNT, record == null ? 0 : record.itemCount());
        entityData.set(DATA_XP, record == null ? 0 : record.experience());
        entityData.set(DATA_HEALTH, health);
        entityData.set(DATA_MAX_HEALTH, maxHealth);
    }

    /**
     * Reconnects to the store, adopts a pre-inversion payload, starts an empty record for a
     * grave that never had one, or marks this grave for removal when its record is gone.
     */
    private void resolveRecord() {
        // Set first, so this runs once even when the store is null; in that case record stays null
        // and tick returns early on every later tick without retrying.
        recordResolved = true;
        GraveStore store = store();
        if (store == null) {
            return;
        }
        record = store.get(getUUID());
        // Outcomes in order: an existing record wins, then a pending legacy payload is adopted,
        // then a never-stored grave gets an empty record, and otherwise the record counts as lost.
        if (record != null) {
            legacyPayload = null;
            storeV2 = true;
            syncLater();
            return;
        }
        if (legacyPayload != null) {
            // The adopted record takes the entity's current dimension, position and game time.
            record = store.create(GraveRecord.fromLegacy(
                    registryAccess(), getUUID(), legacyPayload, level().dimension(), position(), level().getGameTime()));
            legacyPayload = null;
            storeV2 = true;
            LOGGER.info("Adopted pre-inversion grave {} ({} items, {} xp)",
                    getUUID(), record.itemCount(), record.experience());
            syncLater();
            return;
        }
        // Example: a loaded grave with no StoreV2 flag and no legacy entries or experience lands
        // here and gets an empty record with a null owner.
        if (!storeV2) {
            // No record and no legacy payload: start an empty one.
            record = store.create(GraveRecord.create(getUUID(), null, "",
                    level().dimension(), position(), level().getGameTime()));
            storeV2 = true;
            syncLater();
            return;
        }
        // storeV2 is set but the store has no record, so it was lost; tick discards the entity
        // later in the same tick.
        deleteQueued = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_OWNER, "");
        builder.define(DATA_OWNER_NAME, "");
        builder.define(DATA_ITEM_COUNT, 0);
        builder.define(DATA_XP, 0);
        builder.define(DATA_COLLECTING, false);
        builder.define(DATA_HEALTH, 1);
        builder.define(DATA_MAX_HEALTH, 1);
        builder.define(DATA_VOID_STATE, (byte) GraveVoidMotion.State.NONE.ordinal());
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith(Entity entity) {
        return false;
    }

    @Override
    public void push(Entity entity) {
    }

    @Override
    public boolean isAttackable() {
        // Follows config; isBreakingBlow checks the same flag again for damage.
        return SkullgravesConfig.breakable;
    }

    private boolean isInvulnerableTo(DamageSource source) {
        // Anything other than a breaking blow is ignored, both here and in hurtClient.
        return isRemoved() || !isBreakingBlow(source);
    }

    /** Only a player's melee strike against a breakable grave counts. */
    private boolean isBreakingBlow(DamageSource source) {
        return SkullgravesConfig.breakable
                && source.is(DamageTypes.PLAYER_ATTACK)
                && source.getEntity() instanceof Player;
    }

    @Override
    public boolean hurtServer(ServerLevel server, DamageSource source, float amount) {
        // Order matters: invalid sources and non-positive amounts are dropped first, then a warded
        // attacker is refused before health changes, so a refused blow broadcasts no struck event.
        if (isInvulnerableTo(source) || isRemoved()) {
            return false;
        }
        if (amount <= 0.0F) {
            return false;
        }

        if (source.getEntity() instanceof Player attacker && isWardedAgainst(attacker)) {
            refuseBlow(attacker);
            return false;
        }

        // Each blow costs at least one point: amount 2.7 floors to 2, amount 0.4 counts as 1, and
        // health never drops below zero.
        health = Math.max(0, health - Math.max(1, Mth.floor(amount)));
        ticksSinceDamage = 0;
        entityData.set(DATA_HEALTH, health);
        markHurt();
        // Sent for every landed blow, including the fatal one, so clients burst shards either way.
        level().broadcastEntityEvent(this, EVENT_STRUCK);

        // A fatal blow spills the record, while a lesser one only plays sound and soul particles.
        if (health <= 0) {
            breakApart();
        } else {
            playHitEffects();
        }
        return true;
    }

    @Override
    public boolean hurtClient(DamageSource source) {
        // Mirrors the server's predicate so the client predicts whether a swing will land.
        return !isInvulnerableTo(source);
    }

    @Override
    public void push(double x, double y, double z) {
    }

    @Override
    protected double getDefaultGravity() {
        return GRAVITY;
    }

    @Override
    protected void onBelowWorld() {
        voidMotion.onBelowWorld();
    }

    @Override
    public void tick() {
        super.tick();
        // Resets the previous position to the current one after super.tick, so interpolation
        // starts from here.
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();

        // Void state is advanced only on the server; the client follows whatever voidMotion
        // reports as active.
        if (!level().isClientSide()) {
            voidMotion.update();
        }

        boolean voidActive = voidMotion.isActive();
        if (voidActive) {
            voidMotion.applyMotion();
        } else if (Services.platform().isInDeepFluid(this)) {
            applyFluidLift();
        } else if (!isNoGravity()) {
            applyGravity();
        }

        // Captured before move, which zeroes blocked components, so reportImpact sees the speed of
        // the approach.
        Vec3 approach = getDeltaMovement();
        move(MoverType.SELF, approach);
        if (!level().isClientSide()) {
            reportImpact(approach);
        }

        Vec3 motion = getDeltaMovement();
        // Damping: void motion keeps vertical speed, ground contact stops vertical motion and
        // scales horizontal by block friction times 0.6 (a friction of 0.6 gives 0.36 per tick),
        // and air scales all axes by 0.98.
        if (voidActive) {
            setDeltaMovement(motion.x * 0.98, motion.y, motion.z * 0.98);
        } else if (onGround()) {
            BlockPos below = getBlockPosBelowThatAffectsMyMovement();
            double friction = Services.platform()
                    .blockFriction(level().getBlockState(below), level(), below, this) * 0.6;
            setDeltaMovement(motion.x * friction, 0.0, motion.z * friction);
        } else {
            setDeltaMovement(motion.multiply(0.98, 0.98, 0.98));
        }

        if (level().isClientSide()) {
            return;
        }

        if (wardCooldown > 0) {
            wardCooldown--;
        }
        // Resolution and the detached check both may queue deletion; super.remove is called
        // directly, so this class's remove does not write a position into a record.
        if (!recordResolved) {
            resolveRecord();
        }
        if (record != null && !record.isAttached()) {
            // The store has discarded this record; it can never be reattached.
            record = null;
            deleteQueued = true;
        }
        if (deleteQueued) {
            super.remove(RemovalReason.DISCARDED);
            return;
        }
        if (record == null) {
            return;
        }
        // A finished collection leaves the grave in place if entries remain; only a fully empty
        // record retires it.
        if (collection != null) {
            collection.tick();
            // Landings take entries and experience out of the record; the display data follows.
            syncLater();
            if (collection.isFinished()) {
                collection = null;
                setCollecting(false);
                if (record.isFullyEmpty()) {
                    retire();
                }
            }
        } else {
            mend();
        }
        // Both run last, so the synced data reflects everything changed this tick.
        trackPosition();
        if (displayDirty) {
            syncDisplayData();
        }
    }

    /** Persists world/position/freshness, but only often enough to stay cheap. */
    private void trackPosition() {
        if (record == null) {
            return;
        }
        // Example: entity id 37 writes at tickCount 63, 163, 263 and so on.
        if ((tickCount + getId()) % POSITION_SYNC_INTERVAL != 0) {
            return;
        }
        // A dimension change always counts as moved; within one dimension a squared distance above
        // 0.25 does.
        boolean moved = !record.dimension().equals(level().dimension())
                || record.distanceSqrTo(getX(), getY(), getZ()) > POSITION_EPSILON;
        if (moved) {
            record.setPosition(level().dimension(), getX(), getY(), getZ());
        }
        // Freshness is touched at each interval even when the grave has not moved.
        record.touch(level().getGameTime());
    }

    /** Deletes the store record and discards the entity. */
    private void retire() {
        // The store entry is removed first; record is nulled before super.remove, so the remove
        // override writes nothing back.
        GraveStore store = store();
        if (store != null) {
            store.remove(getUUID());
        }
        record = null;
        deleteQueued = true;
        super.remove(RemovalReason.DISCARDED);
    }

    private void applyFluidLift() {
        Vec3 motion = getDeltaMovement();
        // Horizontal speed decays by 0.99 while a lift of 0.0005 per tick is added only below 0.06
        // upward, so the grave rises slowly with a capped climb; no gravity applies in deep fluid.
        setDeltaMovement(motion.x * 0.99, motion.y + (motion.y < 0.06 ? 0.0005 : 0.0), motion.z * 0.99);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hitPosition) {
        // Only an empty main hand opens the grave; the client answers SUCCESS without server
        // checks.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // Let interactions with a held item fall through.
        if (!player.getItemInHand(hand).isEmpty()) {
            return InteractionResult.PASS;
        }
        if (level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // A running collection swallows clicks so none can start a second one.
        if (collection != null) {
            return InteractionResult.CONSUME;
        }
        if (record == null) {
            return InteractionResult.PASS;
        }
        // A refused player sees the owner's name in the action bar message.
        if (!canCollect(player)) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendSystemMessage(
                        Component.translatable("message.skullgraves.not_owner", record.ownerName()), true);
            }
            return InteractionResult.CONSUME;
        }
        // An empty record has nothing to deliver, so clicking it removes the grave.
        if (record.isFullyEmpty()) {
            retire();
            return InteractionResult.CONSUME;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            startCollection(serverPlayer);
        }
        return InteractionResult.CONSUME;
    }

    public boolean canCollect(Player player) {
        // Checked in order: config allows all, the grave has no owner or the player owns it, a
        // creative player when allowed, then a moderator-level player when ops may collect.
        if (SkullgravesConfig.anyoneCanCollect) {
            return true;
        }
        UUID ownerId = record == null ? null : record.ownerId();
        if (ownerId == null || ownerId.equals(player.getUUID())) {
            return true;
        }
        if (SkullgravesConfig.creativeCanCollect && player.isCreative()) {
            return true;
        }
        return SkullgravesConfig.opsCanCollect
                && player instanceof ServerPlayer serverPlayer
                && serverPlayer.permissions().hasPermission(Permissions.COMMANDS_MODERATOR);
    }

    private void startCollection(ServerPlayer player) {
        if (record == null) {
            return;
        }
        // Hands over the record's deliverable entries and all of its experience; the collecting
        // flag is set before start so clients see it from the first tick.
        collection = new ServerCollection(this, player, record.deliverable(), record.experience());
        setCollecting(true);
        collection.start();
    }

    /** Stops a running collection, if any. */
    public void abortCollection() {
        // Does nothing when no collection is running, so breakApart and remove call it
        // unconditionally.
        if (collection != null) {
            collection.abort();
            collection = null;
            setCollecting(false);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Shard effects are client-only; on the server, or for other ids, the superclass handles
        // the event.
        if (level().isClientSide()) {
            switch (id) {
                case EVENT_STRUCK -> {
                    SkullShards.burst(this, SHARDS_PER_HIT);
                    return;
                }
                case EVENT_IMPACT_GROUND -> {
                    SkullShards.impact(this, SHARDS_PER_IMPACT, true);
                    return;
                }
                case EVENT_IMPACT_WALL -> {
                    SkullShards.impact(this, SHARDS_PER_IMPACT, false);
                    return;
                }
                default -> {
                }
            }
        }
        super.handleEntityEvent(id);
    }

    /** Plays impact effects when this tick's move hit the ground or a wall hard enough. */
    private void reportImpact(Vec3 approach) {
        // While the cooldown is above zero, impact checks are skipped, which limits effects to
        // once per eight server ticks.
        if (impactCooldown > 0) {
            impactCooldown--;
            return;
        }
        boolean ground = verticalCollisionBelow && -approach.y > IMPACT_SPEED;
        // Example: an approach of (0.2, 0, 0.25) has horizontal speed about 0.32, above 0.28, so a
        // blocked horizontal move counts as a wall hit; ground wins when both apply.
        boolean wall = horizontalCollision
                && Math.sqrt(approach.x * approach.x + approach.z * approach.z) > IMPACT_SPEED;
        if (!ground && !wall) {
            return;
        }
        impactCooldown = IMPACT_COOLDOWN;
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.BONE_BLOCK_BREAK,
                SoundSource.BLOCKS, 0.7F, 0.8F + random.nextFloat() * 0.2F);
        level().broadcastEntityEvent(this, ground ? EVENT_IMPACT_GROUND : EVENT_IMPACT_WALL);
    }

    /** Slowly repairs the skull once it has gone unharmed long enough. */
    private void mend() {
        // Runs only when no collection is active; the counter stops advancing once health is full.
        if (health >= maxHealth) {
            return;
        }
        int secondsPerPoint = SkullgravesConfig.healSecondsPerPoint;
        if (secondsPerPoint <= 0) {
            return;
        }
        ticksSinceDamage++;
        int quietTicks = SkullgravesConfig.healDelaySeconds * 20;
        if (ticksSinceDamage < quietTicks) {
            return;
        }
        // Example: a delay of 5 s (100 ticks) and 2 s per point (40 ticks) heals one point at 100,
        // 140, 180 ticks after the last blow; a per-point value of zero or less disables healing.
        if ((ticksSinceDamage - quietTicks) % (secondsPerPoint * 20) != 0) {
            return;
        }
        health = Math.min(maxHealth, health + 1);
        entityData.set(DATA_HEALTH, health);
    }

    /** True while a non-owner without creative or moderator rights is inside the protection window. */
    private boolean isWardedAgainst(Player attacker) {
        int protection = SkullgravesConfig.protectionTimer;
        if (protection <= 0) {
            return false;
        }
        if (record == null) {
            return false;
        }
        UUID ownerId = record.ownerId();
        if (ownerId == null || ownerId.equals(attacker.getUUID())) {
            return false;
        }
        if (attacker.isCreative()) {
            return false;
        }
        if (attacker instanceof ServerPlayer serverPlayer
                && serverPlayer.permissions().hasPermission(Permissions.COMMANDS_MODERATOR)) {
            return false;
        }
        // The window is measured from the record's creation game time, in ticks.
        return level().getGameTime() - record.createdGameTime() < protection * 20L;
    }

    /** Whole seconds left on a grave's protection window, for the warning text. */
    private int wardSecondsLeft() {
        if (record == null) {
            return 0;
        }
        long elapsed = level().getGameTime() - record.createdGameTime();
        long remaining = SkullgravesConfig.protectionTimer * 20L - elapsed;
        // Rounds up and never reports less than 1: a 30 s window (600 ticks) after 130 ticks
        // leaves 470, shown as 24.
        return (int) Math.max(1, (remaining + 19) / 20);
    }

    private void refuseBlow(Player attacker) {
        // The message repeats on every refused blow, while the ward effect is held back by
        // wardCooldown, which tick counts down.
        if (attacker instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(
                    Component.translatable("message.skullgraves.protected",
                            wardSecondsLeft()),
                    true);
        }
        if (wardCooldown > 0) {
            return;
        }
        wardCooldown = WARD_COOLDOWN;
        if (level() instanceof ServerLevel server) {
            GraveEffects.ward(server, skullCentre(), attacker.getEyePosition(), random);
        }
    }

    private void playHitEffects() {
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.SOUL_SAND_BREAK,
                SoundSource.BLOCKS, 0.9F, 0.6F + random.nextFloat() * 0.3F);
        if (level() instanceof ServerLevel server) {
            Vec3 centre = skullCentre();
            server.sendParticles(ParticleTypes.SOUL, centre.x, centre.y, centre.z, 4, 0.15, 0.15, 0.15, 0.02);
        }
    }

    /** Empties the record into the world and removes the grave. */
    public void breakOpen() {
        // A grave just loaded with its chunk looks its record up on its first tick; callers may
        // come sooner.
        if (!recordResolved) {
            resolveRecord();
        }
        breakApart();
    }

    private void breakApart() {
        if (level().isClientSide()) {
            return;
        }
        // The collection is stopped first so its entries are not delivered while also being
        // spilled.
        abortCollection();
        Vec3 centre = skullCentre();
        if (level() instanceof ServerLevel server) {
            GraveEffects.breakBurst(server, centre, random);
        }
        // If any entry could not spill, the grave stays with its health at zero, so the next
        // landed blow drains it again unless mend raised health first.
        if (drainRecord(centre, true)) {
            retire();
        }
    }

    private Vec3 skullCentre() {
        return position().add(0.0, HOVER_BASE + SKULL_SIZE * 0.5, 0.0);
    }

    /** 0.0 at full health, 1.0 at zero health. */
    public float damageFraction() {
        // Reads synced values, so it works on the client: health 3 of 10 gives 0.7.
        int max = entityData.get(DATA_MAX_HEALTH);
        if (max <= 0) {
            return 0.0F;
        }
        return Mth.clamp(1.0F - ((float) entityData.get(DATA_HEALTH) / max), 0.0F, 1.0F);
    }

    /**
     * Spawns every entry's item at {@code where}, scattered when {@code outward}.
     * Spawned entries leave the record; entries that fail to spawn stay in it.
     */
    private boolean drainRecord(Vec3 where, boolean outward) {
        if (level().isClientSide() || record == null) {
            return false;
        }
        // Entries are removed by id while looping over record.snapshot(); unresolved or empty
        // entries are skipped and stay in the record.
        for (StoredEntry stored : record.snapshot()) {
            if (!stored.isResolved() || stored.entry().stack().isEmpty()) {
                continue;
            }
            // The stack is copied so the spawned item does not share the record's stack object.
            ItemEntity item = new ItemEntity(level(), where.x, where.y, where.z, stored.entry().stack().copy());
            if (outward) {
                // Outward scatter picks a random heading with horizontal speed 0.16 to 0.30 and
                // upward speed 0.16 to 0.28.
                double angle = random.nextDouble() * Math.PI * 2.0;
                double speed = 0.16 + random.nextDouble() * 0.14;
                item.setDeltaMovement(Math.cos(angle) * speed, 0.16 + random.nextDouble() * 0.12,
                        Math.sin(angle) * speed);
            }
            item.setDefaultPickUpDelay();
            if (level().addFreshEntity(item)) {
                record.removeEntry(stored.id());
            } else {
                LOGGER.error("Could not spill grave {} entry {}; leaving it in the record",
                        getUUID(), stored.id());
            }
        }
        // All experience is taken; orbs appear only when the amount is positive.
        int xp = record.takeExperience(record.experience());
        if (xp > 0 && level() instanceof ServerLevel server) {
            ExperienceOrb.award(server, where, xp);
        }
        syncLater();
        return record.isFullyEmpty();
    }

    @Override
    public void remove(RemovalReason reason) {
        // On removals routed through this override, the final position and freshness are written
        // to the record and any collection is stopped.
        if (!level().isClientSide() && record != null) {
            abortCollection();
            record.setPosition(level().dimension(), getX(), getY(), getZ());
            record.touch(level().getGameTime());
        }
        super.remove(reason);
    }

    @Override
    public void kill(ServerLevel level) {
        // Graves ignore being killed.
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        // Max health falls back to config when unsaved and is at least 1; health is clamped into
        // zero to max.
        this.maxHealth = Math.max(1, tag.getIntOr("MaxHealth", SkullgravesConfig.skullHealth));
        this.health = Mth.clamp(tag.getIntOr("Health", maxHealth), 0, maxHealth);
        voidMotion.read(tag);
        storeV2 = tag.getBooleanOr(KEY_STORE_V2, false);
        // Keep a pre-inversion payload only until the store has it (see resolveRecord).
        legacyPayload = storeV2 ? null : copyLegacyPayload(tag);
        record = null;
        recordResolved = false;
        deleteQueued = false;
        collection = null;
        setCollecting(false);
    }

    /**
     * Copies the pre-inversion inventory and experience fields as raw NBT.
     * Returns null when there are neither entries nor experience.
     */
    @Nullable
    private static CompoundTag copyLegacyPayload(ValueInput tag) {
        ValueInput.TypedInputList<CompoundTag> entries = tag.listOrEmpty("Entries", CompoundTag.CODEC);
        // Experience alone is enough to keep a payload; owner, owner name and creation time are
        // copied only when present.
        if (entries.isEmpty() && tag.getInt("Xp").isEmpty()) {
            return null;
        }
        CompoundTag payload = new CompoundTag();
        ListTag list = new ListTag();
        for (CompoundTag entry : entries) {
            list.add(entry.copy());
        }
        payload.put("Entries", list);
        tag.getInt("Xp").ifPresent(value -> payload.putInt("Xp", value));
        tag.read("Owner", UUIDUtil.CODEC)
                .ifPresent(value -> payload.store("Owner", UUIDUtil.CODEC, value));
        tag.getString("OwnerName")
                .ifPresent(value -> payload.putString("OwnerName", value));
        tag.getLong("Created").ifPresent(value -> payload.putLong("Created", value));
        return payload;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        tag.putInt("Health", health);
        tag.putInt("MaxHealth", maxHealth);
        voidMotion.write(tag);
        // Written under the original keys so a save before migration reloads as the same legacy
        // grave; StoreV2 is omitted, keeping storeV2 false on reload.
        if (legacyPayload != null) {
            // Still waiting to migrate: save it back out untouched, never lose it.
            ValueOutput.TypedOutputList<CompoundTag> entries = tag.list(
                    "Entries", CompoundTag.CODEC);
            for (CompoundTag entry : legacyPayload.getListOrEmpty("Entries").compoundStream().toList()) {
                entries.add(entry);
            }
            // Missing experience, owner name or creation time are written as zero, empty and zero.
            tag.putInt("Xp", legacyPayload.getIntOr("Xp", 0));
            legacyPayload.read("Owner", UUIDUtil.CODEC)
                    .ifPresent(value -> tag.store("Owner", UUIDUtil.CODEC, value));
            tag.putString("OwnerName", legacyPayload.getStringOr("OwnerName", ""));
            tag.putLong("Created", legacyPayload.getLongOr("Created", 0L));
        } else {
            // Written only to prove "this grave once had a record" to future loads.
            tag.putBoolean(KEY_STORE_V2, true);
        }
    }

    @Override
    public Component getName() {
        // Uses the synced owner name, falling back to the entity type's name when empty.
        String name = entityData.get(DATA_OWNER_NAME);
        return name.isEmpty() ? super.getName() : Component.literal(name);
    }

    @Override
    public boolean shouldShowName() {
        return !entityData.get(DATA_OWNER_NAME).isEmpty();
    }

    public Optional<UUID> syncedOwnerId() {
        // An empty or malformed string yields an empty Optional.
        String raw = entityData.get(DATA_OWNER);
        if (raw.isEmpty()) {
            return Optional.empty();
        }
        try {
            return Optional.of(UUID.fromString(raw));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    public boolean isCollecting() {
        return entityData.get(DATA_COLLECTING);
    }

    /** Readable stacks held, as last synced from the server. */
    public int syncedItemCount() {
        return entityData.get(DATA_ITEM_COUNT);
    }

    /** Experience held, as last synced from the server. */
    public int syncedExperience() {
        return entityData.get(DATA_XP);
    }

    private void setCollecting(boolean collecting) {
        entityData.set(DATA_COLLECTING, collecting);
    }

    /** Plays the launch cue. */
    public void playLaunchSound() {
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.BLOCKS, 0.6F, 0.8F + random.nextFloat() * 0.4F);
    }

    RandomSource effectRandom() {
        // Exposes the entity's own random to package code for effects.
        return random;
    }
}
