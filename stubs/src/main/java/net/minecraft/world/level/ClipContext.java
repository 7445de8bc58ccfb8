// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.ClipContext): a ray from -> to and what it stops at.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    private final Fluid fluid;

    /**
     * Block mode and entity are ignored here; Minecraft picks block shapes by them.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    /** Stand-in: whether the ray stops at this state (all blocks are full cubes here). */
    public boolean stopsAt(BlockState state) {
        return state.blocksMotion() || fluid == Fluid.ANY && state.getBlock().isWater();
    }

    public enum Block { COLLIDER, OUTLINE }
    public enum Fluid { NONE, ANY }
}
