// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.ByteArrayTag).
package net.minecraft.nbt;

import java.io.*;
import java.util.Arrays;

public record ByteArrayTag(byte[] data) implements Tag {
    public byte[] getAsByteArray() { return data; }
    public byte getId() { return 7; }
    public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }

    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Bytes 1 and 2 print as [B;1, 2], where Minecraft writes [B;1B,2B].
     */
    @Override public String toString() { return "[B;" + Arrays.toString(data).substring(1); }
}
