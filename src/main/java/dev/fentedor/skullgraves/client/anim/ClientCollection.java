/*
 * Plays one grave's collection on the client. Each tick resolves the recipient and the grave
 * entity, launches every flyer whose start tick equals the counter, advances all flyers, then
 * increments the counter. The collection finishes when the counter passes totalTicks or the
 * recipient can't be found. Stop also releases the looping sound, so the sound ends with the
 * animation.
 */
package dev.fentedor.skullgraves.client.anim;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.client.sound.GraveCollectSoundInstance;
import dev.fentedor.skullgraves.collect.FlightSpec;
import dev.fentedor.skullgraves.network.StartCollectionPayload;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side animation instance for one skull's collection, rebuilt from a {@link StartCollectionPayload}
 * and driven by the client tick. Holds its {@link ClientFlyer}s and the loop sound.
 */
public final class ClientCollection {
    private final int graveId;
    private final int playerId;
    private final int totalTicks;
    private final List<ClientFlyer> flyers = new ArrayList<>();

    /**
     * Ticks elapsed since the start. A flyer launches only on the tick equal to its startTick, so
     * a startTick above totalTicks never launches.
     */
    private int tick;
    private boolean finished;
    @Nullable
    private GraveCollectSoundInstance sound;

    public ClientCollection(StartCollectionPayload payload) {
        this.graveId = payload.graveId();
        this.playerId = payload.playerId();
        this.totalTicks = payload.totalTicks();
        for (FlightSpec spec : payload.flights()) {
            this.flyers.add(new ClientFlyer(spec));
        }
    }

    public int graveId() {
        return graveId;
    }

    public List<ClientFlyer> flyers() {
        return flyers;
    }

    public boolean isFinished() {
        return finished;
    }

    public int elapsedTicks() {
        return tick;
    }

    public int totalTicks() {
        return totalTicks;
    }

    /** The recipient, resolved from the level on demand; it may have left the view. */
    @Nullable
    public Player target(ClientLevel level) {
        Entity entity = level.getEntity(playerId);
        // A non-player entity holding that id counts as absent.
        return entity instanceof Player p ? p : null;
    }

    public void tick(ClientLevel level) {
        if (finished) return;
        Player target = target(level);
        if (target == null) {
            stop();
            return;
        }
        Entity grave = level.getEntity(graveId);
        // Flyers launch from the grave's current position, or from the recipient's position when
        // the grave entity is not loaded.
        Vec3 gravePos = grave != null ? grave.position() : lastKnownLaunchPoint(target);

        for (ClientFlyer flyer : flyers) {
            if (tick == flyer.startTick()) {
                flyer.launch(gravePos, target);
                // The first launch starts the sound; later launches find it already set, or retry
                // if no sound could be attached.
                startSoundIfNeeded();
            }
            flyer.tick(level, target);
        }
        tick++;
        // With totalTicks 40, ticks 0 through 40 are processed, which is 41 calls, before stop
        // runs.
        if (tick > totalTicks) {
            stop();
        }
    }

    private Vec3 lastKnownLaunchPoint(Player target) {
        // The grave is gone, so fall back to the recipient's position as the anchor.
        return target.position();
    }

    private void startSoundIfNeeded() {
        if (sound != null) return;
        if (!SkullgravesConfig.playSounds) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        Entity grave = minecraft.level.getEntity(graveId);
        // No grave entity means no sound source; the next launch tries again.
        if (grave == null) return;
        sound = new GraveCollectSoundInstance(grave, this);
        minecraft.getSoundManager().play(sound);
    }

    public void stop() {
        finished = true;
        // Clearing the field makes repeated stop calls harmless, because the sound is marked
        // finished only once.
        if (sound != null) {
            sound.markFinished();
            sound = null;
        }
    }
}
