// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.ShortTag).
package net.minecraft.nbt;

import java.io.*;

public record ShortTag(short value) implements NumericTag {
    public byte getId() { return 2; }
    public void write(DataOutput out) throws IOException { out.writeShort(value); }
    public Number box() { return value; }
    @Override public String toString() { return value + "s"; }
}
