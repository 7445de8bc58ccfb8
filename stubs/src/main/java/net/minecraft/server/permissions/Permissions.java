// Stand-in for Minecraft 1.21.11 (net.minecraft.server.permissions.Permissions): the rights the mod asks for.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_MODERATOR = new Permission("commands_moderator", 2);

    private Permissions() {}
}
