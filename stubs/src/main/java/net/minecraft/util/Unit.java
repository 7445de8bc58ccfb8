// Stand-in for Minecraft 1.21.11 (net.minecraft.util.Unit), written from the mod's calls.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
