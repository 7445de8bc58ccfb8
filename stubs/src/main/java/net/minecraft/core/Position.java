// Stand-in for Minecraft 1.21.11 (net.minecraft.core.Position), written from the mod's calls.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
