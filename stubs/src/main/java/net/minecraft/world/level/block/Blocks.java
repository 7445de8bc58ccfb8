// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.block.Blocks): the small block list of the stand-in world.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = register("air", false, false, 0.6F);
    public static final Block STONE = register("stone", true, false, 0.6F);
    public static final Block DIRT = register("dirt", true, false, 0.6F);
    public static final Block GRASS_BLOCK = register("grass_block", true, false, 0.6F);
    public static final Block BEDROCK = register("bedrock", true, false, 0.6F);
    public static final Block NETHERRACK = register("netherrack", true, false, 0.6F);
    public static final Block END_STONE = register("end_stone", true, false, 0.6F);
    public static final Block OBSIDIAN = register("obsidian", true, false, 0.6F);
    public static final Block GLASS = register("glass", true, false, 0.6F);
    public static final Block ICE = register("ice", true, false, 0.98F);
    public static final Block SLIME_BLOCK = register("slime_block", true, false, 0.8F);
    public static final Block WATER = register("water", false, true, 0.6F);

    private static Block register(String name, boolean solid, boolean water, float friction) {
        // Each entry is a plain Block here, where Minecraft uses subclasses for some, such as air,
        // water, ice and slime.
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), new Block(solid, water, friction));
    }

    private Blocks() {}
}
