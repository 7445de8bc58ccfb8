package dev.fentedor.skullgraves.grave;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

/**
 * Lets a falling player with a charged swing land critical hits on skull graves, using the
 * usual critical-hit conditions.
 */
@EventBusSubscriber(modid = "skullgraves")
public final class GraveCombatEvents {

    /** Attack strength scale that must be exceeded for a hit to be critical. */
    private static final float FULL_SWING = 0.9f;

    @SubscribeEvent
    static void onCriticalHit(CriticalHitEvent event) {
        // Hits that are already critical are left alone.
        if (event.isCriticalHit()) {
            return;
        }
        if (!(event.getTarget() instanceof SkullGraveEntity)) {
            return;
        }
        Player player = event.getEntity();
        // The charge must be strictly above 0.9. Values are sampled with a 0.5 partial tick.
        if (player.getAttackStrengthScale(0.5f) <= FULL_SWING) {
            return;
        }
        // Mirrors the usual critical conditions: falling, airborne, not climbing, not in water,
        // not blind, not riding and not sprinting.
        if (player.fallDistance <= 0.0f
                || player.onGround()
                || player.onClimbable()
                || player.isInWater()
                || player.hasEffect(MobEffects.BLINDNESS)
                || player.isPassenger()
                || player.isSprinting()) {
            return;
        }
        event.setCriticalHit(true);
    }

    private GraveCombatEvents() {}
}
