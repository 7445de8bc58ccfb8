// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.ChunkPos): a 16x16 column position.
package net.minecraft.world.level;

import net.minecraft.util.Mth;

public record ChunkPos(int x, int z) {
    public static ChunkPos containing(double x, double z) { return new ChunkPos(Mth.floor(x) >> 4, Mth.floor(z) >> 4); }
    public static long pack(int x, int z) { return x & 0xFFFFFFFFL | (long) z << 32; }
    public long pack() { return pack(x, z); }
}
