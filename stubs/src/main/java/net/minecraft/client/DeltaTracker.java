// Stand-in for Minecraft 1.21.11 (net.minecraft.client.DeltaTracker): the partial tick of a frame.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ONE = paused -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
