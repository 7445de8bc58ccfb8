package dev.fentedor.skullgraves.fabric.mixin;

import dev.fentedor.skullgraves.death.GraveDeath;
import dev.fentedor.skullgraves.fabric.bridge.DeathDropCollector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.gamerules.GameRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Turns a player's death into a grave: the inventory is collected during death and handed to
 * {@link GraveDeath#buildGrave}. The collected items that no grave takes are dropped as item
 * entities instead.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerDeathMixin implements DeathDropCollector {

    /** Items taken out of the inventory during the current death, waiting for the grave. */
    @Unique private List<ItemEntity> skullgraves$drops;

    /** The death damage source, so each spawned grave can be labelled with it. */
    @Unique private DamageSource skullgraves$source;

    /**
     * Runs before vanilla's death logic so the drop list exists by the time the inventory is
     * collected; a null list means no death is in progress.
     */
    @Inject(method = "die", at = @At("HEAD"))
    private void skullgraves$capture(final DamageSource source, final CallbackInfo ci) {
        final ServerPlayer player = (ServerPlayer) (Object) this;
        GraveDeath.capture(player);
        this.skullgraves$source = source;
        this.skullgraves$drops = new ArrayList<>();
    }

    @Override
    public boolean skullgraves$collectInventory() {
        final ServerPlayer player = (ServerPlayer) (Object) this;
        // Skip when there's no capture or keepInventory is on. Otherwise empty the inventory into
        // the item list; stacks that must not drop are discarded.
        if (this.skullgraves$drops == null) {
            return false;
        }
        // With keepInventory on, nothing is taken and the player keeps the items, so no grave
        // contents come from here.
        if (player.level().getGameRules().get(GameRules.KEEP_INVENTORY)) {
            return false;
        }
        final Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            // removeItemNoUpdate empties the slot as it reads, so every stack either goes into the
            // list or is discarded; none stays behind.
            final ItemStack stack = inventory.removeItemNoUpdate(i);
            // Empty slots and items carrying the prevent-equipment-drop effect are left out and
            // are not put back either.
            if (stack.isEmpty() || EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) {
                continue;
            }
            this.skullgraves$drops.add(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack));
        }
        return true;
    }

    @Inject(method = "die", at = @At("RETURN"))
    private void skullgraves$build(final DamageSource source, final CallbackInfo ci) {
        final ServerPlayer player = (ServerPlayer) (Object) this;
        // The grave's providers take the stacks they claim out of the list, so only the unclaimed
        // ones, or all of them when no grave is built, spawn as item entities below.
        if (this.skullgraves$drops != null) {
            GraveDeath.buildGrave(player, this.skullgraves$source, this.skullgraves$drops);
            if (player.level() instanceof ServerLevel level) {
                // Drop the collected items that no grave took into the world.
                for (final ItemEntity overflow : this.skullgraves$drops) {
                    level.addFreshEntity(overflow);
                }
            }
        }
        // Reset so a later collect call outside of die() sees no capture and returns false.
        this.skullgraves$drops = null;
        this.skullgraves$source = null;
    }

}
