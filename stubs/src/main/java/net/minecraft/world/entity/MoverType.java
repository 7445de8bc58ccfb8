// Stand-in for Minecraft 1.21.11 (net.minecraft.world.entity.MoverType): what moves an entity.
package net.minecraft.world.entity;

/**
 * Only SELF here; Minecraft has more.
 */
public enum MoverType { SELF }
