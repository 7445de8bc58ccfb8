// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.LongArrayTag).
package net.minecraft.nbt;

import java.io.*;
import java.util.Arrays;

public record LongArrayTag(long[] data) implements Tag {
    public long[] getAsLongArray() { return data; }
    public byte getId() { return 12; }
    public LongArrayTag copy() { return new LongArrayTag(data.clone()); }

    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }

    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Gives [L;1, 2]; Minecraft prints [L;1L,2L].
     */
    @Override public String toString() { return "[L;" + Arrays.toString(data).substring(1); }
}
