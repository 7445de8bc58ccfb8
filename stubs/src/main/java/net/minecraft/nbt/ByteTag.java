// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.ByteTag).
package net.minecraft.nbt;

import java.io.*;

public record ByteTag(byte value) implements NumericTag {
    public byte getId() { return 1; }
    public void write(DataOutput out) throws IOException { out.writeByte(value); }
    public Number box() { return value; }
    @Override public String toString() { return value + "b"; }
}
