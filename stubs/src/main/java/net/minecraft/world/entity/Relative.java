// Stand-in for Minecraft 1.21.11 (net.minecraft.world.entity.Relative): teleport components taken as offsets.
package net.minecraft.world.entity;

/**
 * Only position and rotation parts here; Minecraft also has velocity ones.
 */
public enum Relative { X, Y, Z, Y_ROT, X_ROT }
