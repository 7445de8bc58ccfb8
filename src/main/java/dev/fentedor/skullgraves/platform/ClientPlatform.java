package dev.fentedor.skullgraves.platform;

import net.minecraft.world.entity.Entity;

/**
 * The client-side seams — loader-specific rendering checks. Installed via
 * {@link Services#setClient}.
 */
public interface ClientPlatform {

    /**
     * Whether {@code entity}'s nameplate can be drawn from where the camera is, at the squared
     * distance {@code distanceSqr}.
     */
    boolean isNameplateInRenderDistance(Entity entity, double distanceSqr);
}
