package dev.fentedor.skullgraves.client.anim;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.client.particle.SoulTrailParticle;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The {@linkplain SkullgravesConfig#showProximityTrail proximity trail}: soul particles drifting
 * from a grave's owner to the skull while the owner is within range.
 *
 * <p>Everything here is client-side presentation.
 */
public final class GraveAura {
    /** Emission period in world ticks. */
    private static final int SPAWN_INTERVAL = 3;

    /** Metres over which the trail eases from dormant (at the edge of the range) to full strength. */
    private static final double FADE_BAND = 2.0;

    /** Cube around the viewer that bounds the per-tick grave lookup. */
    private static final double VIEW_RANGE = 64.0;

    /**
     * The trail's glow strength for a grave, from 0 to 1, based on its owner's distance to it.
     */
    public static float glowIntensity(SkullGraveEntity grave) {
        // The same fade as the particle trail: 0 at the range edge, rising to 1 two metres inside
        // it.
        if (!SkullgravesConfig.showProximityTrail) return 0.0F;
        var owner = ownerOf(grave);
        if (owner == null) return 0.0F;
        double range = SkullgravesConfig.proximityTrailRange;
        double distance = Math.sqrt(grave.distanceToSqr(owner));
        if (distance > range) return 0.0F;
        // With range 7, an owner at 6 m gives 0.5, and 5 m or closer gives 1.
        return (float) Mth.clamp((range - distance) / FADE_BAND, 0.0, 1.0);
    }

    @Nullable
    private static Player ownerOf(SkullGraveEntity grave) {
        // Only an owner already loaded on this client counts; an absent owner yields null and no
        // trail.
        return grave.syncedOwnerId().map(grave.level()::getPlayerByUUID).orElse(null);
    }

    /**
     * Spawns trail particles for graves near the viewer whose owner is within range.
     */
    public static void tick(ClientLevel level, Player viewer) {
        if (!SkullgravesConfig.showProximityTrail) return;
        double density = SkullgravesConfig.particleDensity;
        if (density <= 0.0) return;

        AABB search = viewer.getBoundingBox().inflate(VIEW_RANGE);
        List<SkullGraveEntity> graves = level.getEntitiesOfClass(SkullGraveEntity.class, search);
        if (graves.isEmpty()) return;

        double range = SkullgravesConfig.proximityTrailRange;
        for (var grave : graves) {
            if (grave.isCollecting()) continue; // no trail while the skull is being collected
            var owner = ownerOf(grave);
            if (owner == null) continue;
            double distance = Math.sqrt(grave.distanceToSqr(owner));
            if (distance > range) continue;
            // Adding the entity id spreads graves across the three-tick period so they do not all
            // emit on the same tick.
            if ((level.getGameTime() + grave.getId()) % SPAWN_INTERVAL != 0L) continue;
            double nearness = Mth.clamp((range - distance) / FADE_BAND, 0.0, 1.0);
            // The chance of emitting scales with nearness and density; with a density above 1,
            // full nearness always passes.
            if (level.getRandom().nextDouble() > nearness * density) continue;

            SoulTrailParticle.Provider.spawn(level, sourceNear(level, owner), skullCentre(grave));
        }
    }

    private static Vec3 sourceNear(ClientLevel level, Player owner) {
        return new Vec3(
                owner.getX() + (level.getRandom().nextDouble() - 0.5) * owner.getBbWidth(),
                owner.getY() + owner.getBbHeight() * (0.35 + level.getRandom().nextDouble() * 0.4),
                owner.getZ() + (level.getRandom().nextDouble() - 0.5) * owner.getBbWidth());
    }

    /** The point on the skull the trail flows to. */
    private static Vec3 skullCentre(SkullGraveEntity grave) {
        return grave.position().add(0.0, 0.46f, 0.0);
    }

    private GraveAura() {
    }
}
