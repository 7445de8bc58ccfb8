// Stand-in for Minecraft 1.21.11 (net.minecraft.server.permissions.Permission): a right that needs a permission level.
package net.minecraft.server.permissions;

public record Permission(String name, int level) {}
