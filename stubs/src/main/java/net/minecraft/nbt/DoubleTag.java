// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.DoubleTag).
package net.minecraft.nbt;

import java.io.*;

public record DoubleTag(double value) implements NumericTag {
    public byte getId() { return 6; }
    public void write(DataOutput out) throws IOException { out.writeDouble(value); }
    public Number box() { return value; }
    @Override public String toString() { return value + "d"; }
}
