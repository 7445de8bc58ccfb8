/*
 * Does the same as the client mixin for the server player: crit and magicCrit return at once when
 * the target is a skull grave, so the server never runs these particle calls for graves.
 */
package dev.fentedor.skullgraves.mixin;

import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Server-side counterpart of {@link LocalPlayerCritParticleMixin}. */
@Mixin(ServerPlayer.class)
public class ServerPlayerCritParticleMixin {

    /**
     * Any other entity falls through to the normal crit handling.
     */
    @Inject(method = "crit", at = @At("HEAD"), cancellable = true)
    private void skullgraves$noCritParticlesOnGraves(Entity entity, CallbackInfo ci) {
        if (entity instanceof SkullGraveEntity) {
            ci.cancel();
        }
    }

    @Inject(method = "magicCrit", at = @At("HEAD"), cancellable = true)
    private void skullgraves$noMagicCritParticlesOnGraves(Entity entity, CallbackInfo ci) {
        if (entity instanceof SkullGraveEntity) {
            ci.cancel();
        }
    }
}
