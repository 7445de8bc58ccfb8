// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.Level): blocks (through the shared Terrain), entities by id, queries.
// A client level calls super(dimension, terrain) and implements isClientSide(), getGameTime(), playSound(...), addParticle(...).
package net.minecraft.world.level;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements EntityGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    private final ResourceKey<Level> dimension;
    private final Terrain terrain;
    protected final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, Terrain terrain) {
        this.dimension = dimension;
        this.terrain = terrain;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    public abstract boolean isClientSide();

    public abstract long getGameTime();

    public abstract void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);

    public abstract void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);

    public ResourceKey<Level> dimension() { return dimension; }
    /** Stand-in: the blocks of this dimension. */
    public Terrain terrain() { return terrain; }
    public RandomSource getRandom() { return random; }
    @Nullable public MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public DamageSources damageSources() { return damageSources; }
    public int getMinY() { return terrain.minY(); }
    public int getMaxY() { return terrain.minY() + terrain.height() - 1; }
    public BlockState getBlockState(BlockPos pos) { return terrain.get(pos); }
    /**
     * The flags are ignored here, where Minecraft uses them to choose block updates and client
     * sync.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return terrain.set(pos, state); }
    /**
     * Every chunk counts as loaded here, unlike Minecraft, which asks the level's chunk source.
     */
    public boolean hasChunk(int x, int z) { return true; }
    public boolean isLoaded(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** Entity events reach clients from the server level only; here (client side) there is no one to tell. */
    public void broadcastEntityEvent(Entity entity, byte event) {}

    /** Stand-in: the full-cube boxes of the solid blocks that overlap box. */
    public List<AABB> getBlockCollisions(AABB box) {
        List<AABB> out = new ArrayList<>();
        for (int x = Mth.floor(box.minX); x < Mth.ceil(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y < Mth.ceil(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z < Mth.ceil(box.maxZ); z++)
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) out.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
        return out;
    }

    /** Blocks only: true when no solid block overlaps box. */
    public boolean noCollision(AABB box) { return getBlockCollisions(box).isEmpty(); }

    /** Walks the blocks the segment passes through; the first one the context stops at is hit. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), d = ctx.getTo().subtract(a);
        int[] p = {Mth.floor(a.x), Mth.floor(a.y), Mth.floor(a.z)}, step = new int[3];
        double[] o = {a.x, a.y, a.z}, dv = {d.x, d.y, d.z}, next = new double[3], delta = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = (int) Math.signum(dv[i]);
            delta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(dv[i]);
            next[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : (step[i] > 0 ? p[i] + 1 - o[i] : o[i] - p[i]) * delta[i];
        }
        double t = 0;
        int axis = -1;
        while (true) {
            BlockPos pos = new BlockPos(p[0], p[1], p[2]);
            if (ctx.stopsAt(getBlockState(pos)))
                return new BlockHitResult(a.add(d.scale(t)), axis < 0 ? Direction.UP : face(axis, -step[axis]), pos, axis < 0);
            axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            // A miss reports the face of the last cell boundary crossed, where Minecraft takes the
            // direction nearest to the from-minus-to vector.
            if (t > 1) return BlockHitResult.miss(ctx.getTo(), face(axis, -step[axis]), BlockPos.containing(ctx.getTo()));
            p[axis] += step[axis];
            next[axis] += delta[axis];
        }
    }

    private static Direction face(int axis, int sign) {
        return Direction.values()[(axis == 1 ? 0 : axis == 2 ? 2 : 4) + (sign > 0 ? 1 : 0)];
    }

    @Nullable
    public Entity getEntity(int id) { return entities.get(id); }

    /** Stand-in: every entity this level holds (for the server: the loaded ones). */
    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }

    public boolean addFreshEntity(Entity entity) {
        // Duplicates are found by numeric id here, where Minecraft's server level checks the
        // entity UUID.
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Stand-in: drops the entity from this level's lookups (Entity.setRemoved and dimension changes call it). */
    public void onEntityRemoved(Entity entity) { entities.remove(entity.getId(), entity); }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) out.add(p);
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) if (type.isInstance(e) && e.getBoundingBox().intersects(box)) out.add(type.cast(e));
        return out;
    }

    /** Stand-in: ticks every entity the level holds (see shouldTickEntity). */
    public void tickEntities() {
        for (Entity e : getEntities()) if (!e.isRemoved() && shouldTickEntity(e)) tickEntity(e);
    }

    protected boolean shouldTickEntity(Entity entity) { return true; }

    /** Stand-in: one entity tick: old position saved, tickCount+1, then tick(). */
    public void tickEntity(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        // Passengers are not ticked after their vehicle here, unlike Minecraft's server level.
        entity.tick();
    }
}
