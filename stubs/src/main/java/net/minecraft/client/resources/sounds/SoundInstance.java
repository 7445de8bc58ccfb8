// Stand-in for Minecraft 1.21.11 (net.minecraft.client.resources.sounds.SoundInstance): a sound the client plays.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    boolean isLooping();
    int getDelay();
}
