// Stand-in (no Minecraft counterpart): a dimension's height range and flat ground plus the blocks placed over it.
// One object per dimension, shared by its server level and the client level that mirrors it.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Terrain {
    private final int minY, height, groundTop;
    private final Block top, fill;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();

    /** Ground is solid from minY (bedrock) up to groundTop; no ground at all when groundTop < minY. */
    public Terrain(int minY, int height, int groundTop, Block top, Block fill) {
        this.minY = minY;
        this.height = height;
        this.groundTop = groundTop;
        this.top = top;
        this.fill = fill;
    }

    public static Terrain of(ResourceKey<Level> dimension) {
        if (dimension == Level.OVERWORLD) return new Terrain(-64, 384, 63, Blocks.GRASS_BLOCK, Blocks.STONE);
        if (dimension == Level.NETHER) return new Terrain(0, 256, 63, Blocks.NETHERRACK, Blocks.NETHERRACK);
        return new Terrain(0, 256, Integer.MIN_VALUE, Blocks.AIR, Blocks.AIR);
    }

    public int minY() { return minY; }
    public int height() { return height; }

    private Block generated(int y) {
        if (y < minY || y > groundTop) return Blocks.AIR;
        if (y == minY) return Blocks.BEDROCK;
        return y == groundTop ? top : y >= groundTop - 3 && top == Blocks.GRASS_BLOCK ? Blocks.DIRT : fill;
    }

    public BlockState get(BlockPos pos) {
        BlockState s = placed.get(pos);
        return s != null ? s : generated(pos.getY()).defaultBlockState();
    }

    /** False outside the height range. */
    public boolean set(BlockPos pos, BlockState state) {
        if (pos.getY() < minY || pos.getY() >= minY + height) return false;
        if (generated(pos.getY()) == state.getBlock()) placed.remove(pos); else placed.put(pos, state);
        return true;
    }

    public ListTag save() {
        ListTag list = new ListTag();
        placed.forEach((pos, state) -> {
            CompoundTag t = new CompoundTag();
            t.putLong("Pos", pos.asLong());
            t.putString("Block", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
            list.add(t);
        });
        return list;
    }

    public void load(ListTag list) {
        placed.clear();
        for (Tag tag : list) {
            CompoundTag t = tag.asCompound().orElseGet(CompoundTag::new);
            Block b = BuiltInRegistries.BLOCK.getValue(Identifier.tryParse(t.getStringOr("Block", "")));
            if (b != null) set(BlockPos.of(t.getLongOr("Pos", 0)), b.defaultBlockState());
        }
    }
}
