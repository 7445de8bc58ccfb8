// Stand-in for Minecraft 1.21.11 (net.minecraft.client.resources.sounds.TickableSoundInstance): a sound updated every client tick.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();
    void tick();
}
