// Stand-in for Minecraft 1.21.11 (net.minecraft.network.syncher.EntityDataSerializer): how a synced value type is copied
// when it leaves the server (packets stay in-process, so no bytes are needed).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T copy(T value);
}
