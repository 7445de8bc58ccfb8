// Stand-in for Minecraft 1.21.11 (net.minecraft.world.phys.HitResult), written from the mod's calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    /**
     * The location is dropped; Minecraft keeps it for getLocation.
     */
    protected HitResult(Vec3 location) {}

    public abstract Type getType();

    public enum Type { MISS, BLOCK, ENTITY }
}
