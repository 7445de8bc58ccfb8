package dev.fentedor.skullgraves.fabric.mixin;

import dev.fentedor.skullgraves.fabric.bridge.DeathDropCollector;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the game's death drop of the inventory to {@link DeathDropCollector}; when it took the
 * inventory, the game's own drop is skipped.
 */
@Mixin(Player.class)
public abstract class PlayerDropEquipmentMixin {

    /**
     * Runs at HEAD, before the game scatters the inventory. The game's drop is cancelled only when
     * the collector reports it took the inventory.
     */
    @Inject(method = "dropEquipment", at = @At("HEAD"), cancellable = true)
    private void skullgraves$collectInventory(final ServerLevel level, final CallbackInfo ci) {
        // A player that is not a DeathDropCollector keeps the game's drop.
        if ((Object) this instanceof DeathDropCollector collector
                && collector.skullgraves$collectInventory()) {
            ci.cancel();
        }
    }
}
