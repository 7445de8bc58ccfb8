// Stand-in for Minecraft 1.21.11 (net.minecraft.client.resources.sounds.SoundInstance): a sound the client plays.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    Identifier getLocation();
    SoundSource getSource();
    boolean isLooping();
    int getDelay();
    float getVolume();
    float getPitch();
    double getX();
    double getY();
    double getZ();
}
