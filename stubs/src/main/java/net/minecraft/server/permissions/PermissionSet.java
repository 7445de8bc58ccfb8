// Stand-in for Minecraft 1.21.11 (net.minecraft.server.permissions.PermissionSet): the rights of a player or command source.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);

    /** Stand-in: the rights of a permission level (ops 4, others 0, console 4). */
    static PermissionSet ofLevel(int level) { return permission -> level >= permission.level(); }
}
