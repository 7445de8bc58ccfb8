package dev.fentedor.skullgraves.platform;

import net.minecraft.world.entity.Entity;

/**
 * The client-side seams — loader-specific rendering checks. Installed via
 * {@link Services#setClient}.
 */
public interface ClientPlatform {

    /**
     * Whether {@code entity}'s nameplate can be drawn from where the camera is, within
     * {@code maxDistance}.
     */
    boolean isNameplateInRenderDistance(Entity entity, double maxDistance);
}
