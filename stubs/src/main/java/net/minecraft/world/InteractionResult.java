// Stand-in for Minecraft 1.21.11 (net.minecraft.world.InteractionResult), written from the mod's calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS;
}
