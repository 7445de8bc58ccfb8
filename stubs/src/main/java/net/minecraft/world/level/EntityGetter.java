// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.EntityGetter): entity and player queries of a level.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<? extends Player> players();

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box);

    @Nullable
    default Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }
}
