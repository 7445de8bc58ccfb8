/*
 * Cancels the client player's crit and magicCrit calls at their start whenever the hit entity is a
 * skull grave, so no critical-hit particles show on graves while hits on other targets keep them.
 */
package dev.fentedor.skullgraves.mixin;

import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Suppresses critical-hit particles on the client player when the target is a skull grave. */
@Mixin(LocalPlayer.class)
public class LocalPlayerCritParticleMixin {

    /**
     * Cancelling at HEAD skips the whole method rather than only part of it.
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
