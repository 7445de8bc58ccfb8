// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.block.state.BlockState): one property-less state per block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    /**
     * Only the collision flag here; Minecraft also excludes cobweb and bamboo sapling.
     */
    public boolean blocksMotion() { return block.hasCollision(); }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(block)); }
}
