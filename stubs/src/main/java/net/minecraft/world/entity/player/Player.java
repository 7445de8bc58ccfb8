// Stand-in for Minecraft 1.21.11 (net.minecraft.world.entity.player.Player): profile, inventory, experience, game mode,
// melee and interaction (players have no physics of their own here).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public int experienceLevel, totalExperience;
    public float experienceProgress;
    protected GameType gameType = GameType.SURVIVAL;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    @Override public Component getName() { return Component.literal(gameProfile.name()); }
    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
    @Override public boolean isPickable() { return !isSpectator(); }
    @Override public boolean isAttackable() { return !isSpectator(); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    /** Points from the current level to the next: 7 + 2L below 15, 37 + 5(L-15) below 30, then 112 + 9(L-30). */
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int points) {
        totalExperience = Math.max(0, totalExperience + points);
        float inLevel = experienceProgress * getXpNeededForNextLevel() + points;
        while (inLevel >= getXpNeededForNextLevel()) {
            inLevel -= getXpNeededForNextLevel();
            experienceLevel++;
        }
        while (inLevel < 0 && experienceLevel > 0) {
            experienceLevel--;
            inLevel += getXpNeededForNextLevel();
        }
        experienceProgress = Math.max(0, inLevel) / getXpNeededForNextLevel();
    }

    public void giveExperienceLevels(int levels) {
        // Clears progress and total when a negative change lands exactly on level 0. Minecraft
        // clears them only when the level would fall below 0.
        experienceLevel = Math.max(0, experienceLevel + levels);
        if (experienceLevel == 0 && levels < 0) {
            experienceProgress = 0;
            totalExperience = 0;
        }
    }

    /** Throws the stack out of the player as an item entity; null for an empty stack or on the client. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty() || level().isClientSide()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        if (throwRandomly) {
            double speed = random.nextFloat() * 0.5, angle = random.nextFloat() * Math.PI * 2;
            item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            // No random spread here, unlike Minecraft, which adds a small random offset to the
            // aimed throw.
            item.setDeltaMovement(getLookAngle().scale(0.3).add(0, 0.1, 0));
        }
        item.setDefaultPickUpDelay();
        level().addFreshEntity(item);
        return item;
    }

    /** Death drops: nothing with keepInventory; otherwise vanishing-cursed stacks vanish and the rest is dropped. */
    @Override
    protected void dropEquipment(ServerLevel level) {
        if (level.getGameRules().get(GameRules.KEEP_INVENTORY)) return;
        destroyVanishingCursedItems();
        inventory.dropAll();
    }

    protected void destroyVanishingCursedItems() {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (EnchantmentHelper.has(inventory.getItem(i), EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) inventory.removeItemNoUpdate(i);
        }
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        if (level.getGameRules().get(GameRules.KEEP_INVENTORY) || isSpectator()) return 0;
        return Math.min(experienceLevel * 7, 100);
    }

    /** Melee: held item's damage plus its enchantment bonus; crit when falling, magic crit with a bonus. */
    public void attack(Entity target) {
        if (!target.isAttackable() || target == this) return;
        ItemStack held = getMainHandItem();
        float bonus = EnchantmentHelper.getMeleeDamageBonus(held);
        boolean falling = fallDistance > 0 && !onGround();
        // Damage is the item's own value plus the bonus, with no attack cooldown, knockback or
        // sweep. Minecraft uses the attack damage attribute, scaled by how charged the swing is.
        boolean hit = level() instanceof ServerLevel server
                ? target.hurtServer(server, damageSources().playerAttack(this), held.getItem().getAttackDamage() + bonus)
                : target.hurtClient(damageSources().playerAttack(this));
        if (!hit) return;
        // Falling alone counts here, and the crit adds no damage. Minecraft also needs a charged,
        // non-sprinting swing and multiplies damage by 1.5.
        if (falling) crit(target);
        if (bonus > 0) magicCrit(target);
    }

    /** Right-click on an entity, hitting it at the centre of its box. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        Vec3 centre = target.getBoundingBox().getCenter();
        return target.interact(this, hand, centre.subtract(target.position()));
    }

    /** Critical-hit feedback; the server and client players override it. */
    public void crit(Entity target) {}

    public void magicCrit(Entity target) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Inventory stacks are not saved in this stub, only the selected slot. Minecraft writes
        // them under Inventory.
        super.addAdditionalSaveData(output);
        output.putInt("XpLevel", experienceLevel);
        output.putFloat("XpP", experienceProgress);
        output.putInt("XpTotal", totalExperience);
        output.putInt("SelectedItemSlot", inventory.getSelectedSlot());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        experienceLevel = input.getIntOr("XpLevel", 0);
        experienceProgress = input.getFloatOr("XpP", 0);
        totalExperience = input.getIntOr("XpTotal", 0);
        inventory.setSelectedSlot(input.getIntOr("SelectedItemSlot", 0));
    }
}
