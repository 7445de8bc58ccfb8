/*
 * Intercepts the game's experience drop for living entities at its start. For a server player it
 * asks GraveDeath.claimExperience to take the amount the game would drop and cancels the drop when
 * the claim succeeds. Every other entity, and any unclaimed player drop, goes on to the game's own
 * orbs.
 */
package dev.fentedor.skullgraves.fabric.mixin;

import dev.fentedor.skullgraves.death.GraveDeath;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Offers a dying player's experience drop to {@link GraveDeath#claimExperience} with the amount the
 * game would drop; a claimed drop is skipped.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityDropExperienceMixin {

    /**
     * Running at HEAD with cancellable set means a cancel stops the orbs before the game spawns
     * any.
     */
    @Inject(method = "dropExperience", at = @At("HEAD"), cancellable = true)
    private void skullgraves$claimExperience(final ServerLevel level,
            @Nullable final Entity attacker, final CallbackInfo ci) {
        // The amount comes from getExperienceReward for this level and attacker, the figure the
        // game itself would drop: 35 points for a player at level 5.
        if ((Object) this instanceof ServerPlayer player && GraveDeath.claimExperience(player,
                player.getExperienceReward(level, attacker))) {
            ci.cancel();
        }
    }
}
