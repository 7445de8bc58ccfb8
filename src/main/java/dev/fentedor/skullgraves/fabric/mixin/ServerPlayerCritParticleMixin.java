/*
 * Server-side counterpart of the client crit hook: before crit or magicCrit runs on a server
 * player, the target is checked and the call is cut short for a SkullGraveEntity, leaving every
 * other target on the normal path.
 */
package dev.fentedor.skullgraves.fabric.mixin;

import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops {@link ServerPlayer#crit(Entity)} and {@link ServerPlayer#magicCrit(Entity)} from
 * broadcasting crit particles for grave hits.
 */
@Mixin(ServerPlayer.class)
public class ServerPlayerCritParticleMixin {

    /**
     * One handler covers both methods because each takes a single Entity argument, matching this
     * signature.
     */
    @Inject(method = {"crit", "magicCrit"}, at = @At("HEAD"), cancellable = true)
    private void skullgraves$noCritParticles(final Entity target, final CallbackInfo ci) {
        // instanceof is false for null, so a null target falls through to the normal crit code.
        if (target instanceof SkullGraveEntity) {
            ci.cancel();
        }
    }
}
