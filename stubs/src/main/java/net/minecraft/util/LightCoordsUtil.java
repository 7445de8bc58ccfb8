// Stand-in for Minecraft 1.21.11 (net.minecraft.util.LightCoordsUtil): the stand-in world has no lighting.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LightCoordsUtil {
    /** Packed block light 15 and sky light 15. */
    public static final int FULL_BRIGHT = 0xF000F0;

    public static int getLightCoords(Level level, BlockPos pos) { return FULL_BRIGHT; }

    private LightCoordsUtil() {}
}
