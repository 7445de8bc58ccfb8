package dev.fentedor.skullgraves.grave;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Where a grave lands: the death position, moved upward only as far as needed to find free space.
 */
public final class GravePlacement {

    /** How many blocks above the starting height are searched for free space. */
    private static final int MAX_RISE = 24;

    /** Rise upward only as much as needed so the entire grave is in open space. */
    public static Vec3 find(final Level level, final Vec3 deathPos) {
        // Two blocks are kept clear of the floor and the ceiling of the build range.
        final double minY = level.getMinY() + 2.0;
        final double maxY = level.getMaxY() - 2.0;
        final double x = deathPos.x;
        final double z = deathPos.z;
        // Start at the death height, clamped into the build range.
        final double y = Math.min(Math.max(deathPos.y, minY), maxY);
        // Tries 25 heights, from the start height up to 24 blocks higher, one block at a time.
        for (int i = 0; i <= MAX_RISE; i++) {
            final double candidate = y + i;
            // Stops at the top margin; later steps could only be higher still.
            if (candidate > maxY) {
                break;
            }
            if (isFree(level, x, candidate, z)) {
                return new Vec3(x, candidate, z);
            }
        }
        // No free space found; keep the clamped death height.
        return new Vec3(x, y, z);
    }

    /**
     * A grave fits at a position when nothing solid occupies its footprint. Fluids never block it,
     * so graves may submerge. Unloaded positions count as free.
     */
    private static boolean isFree(final Level level, final double x, final double y, final double z) {
        final BlockPos pos = BlockPos.containing(x, y, z);
        // Unloaded chunks cannot be checked, so the first candidate counts as free and the grave
        // stays there.
        if (!level.isLoaded(pos)) {
            return true;
        }
        // The footprint is a half-block cube sitting on the candidate height, centred on x and z.
        final AABB box = new AABB(x - 0.25, y, z - 0.25,
                x + 0.25, y + 0.5, z + 0.25);
        return level.noCollision(box);
    }

    private GravePlacement() {
    }
}
