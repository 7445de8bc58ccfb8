// Stand-in for Fabric API (net.fabricmc.fabric.api.networking.v1.PlayerLookup): which players to send to.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {}

    /** Players whose client has the entity (the entity itself excluded); none on the client side. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        // Empty on the client; Fabric API throws.
        return entity.level() instanceof ServerLevel level ? level.playersTracking(entity) : List.of();
    }
}
