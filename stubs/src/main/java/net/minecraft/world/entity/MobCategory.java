// Stand-in for Minecraft 1.21.11 (net.minecraft.world.entity.MobCategory): spawn categories (only MISC is used).
package net.minecraft.world.entity;

/**
 * Only MISC here; Minecraft has more categories.
 */
public enum MobCategory { MISC }
