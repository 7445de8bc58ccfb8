package dev.fentedor.skullgraves.fabric.platform;

import dev.fentedor.skullgraves.platform.ClientPlatform;

import net.minecraft.world.entity.Entity;

/** Fabric's client distance gate for the grave nameplate. */
public final class FabricClientPlatform implements ClientPlatform {

    @Override
    public boolean isNameplateInRenderDistance(final Entity entity, final double distanceSqr) {
        // Fixed 64-block radius, compared as squared distance (4096) so no square root is needed;
        // the entity argument is unused here.
        return distanceSqr <= 64.0 * 64.0;
    }
}
