/*
 * Plays a looping sound at a grave entity while a collection runs, re-reading the entity's
 * position every tick so the sound follows it. It stops once markFinished is called, the
 * collection reports finished, or the entity is removed.
 */
package dev.fentedor.skullgraves.client.sound;

import dev.fentedor.skullgraves.client.anim.ClientCollection;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public final class GraveCollectSoundInstance extends AbstractTickableSoundInstance {
    private final Entity grave;
    private final ClientCollection collection;
    private boolean finished;

    public GraveCollectSoundInstance(Entity grave, ClientCollection collection) {
        super(SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, RandomSource.create());
        this.grave = grave;
        this.collection = collection;
        // Looping with zero delay keeps the sound playing continuously until tick calls stop.
        this.looping = true;
        this.delay = 0;
        this.volume = 0.5F;
        this.pitch = 0.7F;
        // The position is seeded here so the sound has a valid location before its first tick.
        this.x = grave.getX();
        this.y = grave.getY();
        this.z = grave.getZ();
    }

    public void markFinished() {
        this.finished = true;
    }

    @Override
    public void tick() {
        if (this.finished || this.collection.isFinished() || this.grave.isRemoved()) {
            stop();
            return;
        }
        this.x = grave.getX();
        this.y = grave.getY();
        this.z = grave.getZ();
    }
}
