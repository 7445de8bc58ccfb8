// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.NumericTag).
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
    default Tag copy() { return this; }
}
