// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.IntTag).
package net.minecraft.nbt;

import java.io.*;

public record IntTag(int value) implements NumericTag {
    public byte getId() { return 3; }
    public void write(DataOutput out) throws IOException { out.writeInt(value); }
    public Number box() { return value; }
    @Override public String toString() { return value + ""; }
}
