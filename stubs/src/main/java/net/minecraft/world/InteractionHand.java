// Stand-in for Minecraft 1.21.11 (net.minecraft.world.InteractionHand), written from the mod's calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
