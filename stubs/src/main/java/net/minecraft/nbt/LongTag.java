// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.LongTag).
package net.minecraft.nbt;

import java.io.*;

public record LongTag(long value) implements NumericTag {
    public byte getId() { return 4; }
    public void write(DataOutput out) throws IOException { out.writeLong(value); }
    public Number box() { return value; }
    @Override public String toString() { return value + "L"; }
}
