// Stand-in for Minecraft 1.21.11 (net.minecraft.network.syncher.EntityDataAccessor): a synced value's id and serializer.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {}
