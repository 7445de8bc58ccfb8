// Stand-in for Minecraft 1.21.11 (net.minecraft.client.resources.sounds.AbstractSoundInstance): the common sound fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final Identifier location;
    protected final SoundSource source;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;

    /**
     * The random is ignored here, though the real instance keeps it to pick among the sound's
     * variants.
     */
    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.location = sound.location();
        this.source = source;
    }

    @Override public boolean isLooping() { return looping; }
    @Override public int getDelay() { return delay; }

    @Override
    public String toString() {
        return String.format("%s %s volume %.2f pitch %.2f at (%.2f, %.2f, %.2f)%s", location,
                source.name().toLowerCase(java.util.Locale.ROOT), volume, pitch, x, y, z, looping ? " looping" : "");
    }
}
