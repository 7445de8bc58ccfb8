// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.block.Block): a block kind with collision, friction and fluid flags.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final float friction;
    private final boolean solid, water;
    private final BlockState defaultState = new BlockState(this);

    public Block(boolean solid, boolean water, float friction) {
        this.solid = solid;
        this.water = water;
        this.friction = friction;
    }

    public float getFriction() { return friction; }
    public BlockState defaultBlockState() { return defaultState; }
    /** Stand-in: full-cube collision (false for air and fluids). */
    public boolean hasCollision() { return solid; }
    /** Stand-in: a water (fluid) block. */
    public boolean isWater() { return water; }
}
