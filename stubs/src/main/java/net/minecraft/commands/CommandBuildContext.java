// Stand-in for Minecraft 1.21.11 (net.minecraft.commands.CommandBuildContext): the registries commands are built against.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public record CommandBuildContext(HolderLookup.Provider registries) {}
