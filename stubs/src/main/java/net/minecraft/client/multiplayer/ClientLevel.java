// Stand-in for Minecraft 1.21.11 (net.minecraft.client.multiplayer.ClientLevel): the client's mirror of one dimension.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.Terrain;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private long gameTime;

    /** The terrain is the server level's own object (one process), so blocks match without block packets. */
    public ClientLevel(Minecraft minecraft, ResourceKey<Level> dimension, Terrain terrain) {
        super(dimension, terrain);
        this.minecraft = minecraft;
    }

    @Override public boolean isClientSide() { return true; }
    @Override public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    /** Only sounds predicted for the local player play here; everything else comes from the server. */
    @Override
    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (except != null && except == minecraft.player)
            minecraft.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch,
                    RandomSource.create(random.nextLong()), x, y, z));
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // No particle setting or distance check applies here; Minecraft's level renderer can drop
        // far particles or those cut by the particle setting.
        minecraft.particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    /** Adds the entity, replacing another one holding the same id. */
    public void addEntity(Entity entity) {
        Entity old = getEntity(entity.getId());
        if (old == entity) return;
        if (old != null) old.remove(Entity.RemovalReason.DISCARDED);
        addFreshEntity(entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity != null) entity.remove(reason);
    }
}
