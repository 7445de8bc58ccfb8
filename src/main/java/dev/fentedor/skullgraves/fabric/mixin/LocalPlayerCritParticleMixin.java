/*
 * Cancels the local player's crit and magicCrit calls before their bodies run whenever the target
 * is a SkullGraveEntity, so hits on a grave skip crit handling on the client while other targets
 * go through unchanged.
 */
package dev.fentedor.skullgraves.fabric.mixin;

import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stops {@code crit()} on the local client entirely, not merely its particle emission. */
@Mixin(LocalPlayer.class)
public class LocalPlayerCritParticleMixin {

    @Inject(method = {"crit", "magicCrit"}, at = @At("HEAD"), cancellable = true)
    private void skullgraves$noCritParticles(final Entity target, final CallbackInfo ci) {
        if (target instanceof SkullGraveEntity) {
            // Cancelling a void method at HEAD simply returns early, so no return value has to be
            // supplied.
            ci.cancel();
        }
    }
}
