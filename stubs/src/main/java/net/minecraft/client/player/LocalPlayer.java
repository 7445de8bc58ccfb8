// Stand-in for Minecraft 1.21.11 (net.minecraft.client.player.LocalPlayer): the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Particles a critical hit bursts from the target. */
    public static final int CRIT_PARTICLES = 16;

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    @Override
    public void crit(Entity target) {
        Minecraft.getInstance().particleEngine.createTrackingEmitter(target, ParticleTypes.CRIT, CRIT_PARTICLES);
    }

    @Override
    public void magicCrit(Entity target) {
        Minecraft.getInstance().particleEngine.createTrackingEmitter(target, ParticleTypes.ENCHANTED_HIT, CRIT_PARTICLES);
    }
}
