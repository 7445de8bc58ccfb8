// Stand-in for Minecraft 1.21.11 (net.minecraft.sounds.SoundSource), written from the mod's calls.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS
}
