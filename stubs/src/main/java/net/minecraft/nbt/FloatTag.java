// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.FloatTag).
package net.minecraft.nbt;

import java.io.*;

public record FloatTag(float value) implements NumericTag {
    public byte getId() { return 5; }
    public void write(DataOutput out) throws IOException { out.writeFloat(value); }
    public Number box() { return value; }
    @Override public String toString() { return value + "f"; }
}
