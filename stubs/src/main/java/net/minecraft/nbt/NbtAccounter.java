// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.NbtAccounter).
package net.minecraft.nbt;

/** Read quota: the stand-in only offers the unlimited one, so reads are not counted. */
public final class NbtAccounter {
    private NbtAccounter() {}
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
