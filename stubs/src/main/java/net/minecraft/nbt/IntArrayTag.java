// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.IntArrayTag).
package net.minecraft.nbt;

import java.io.*;
import java.util.Arrays;

public record IntArrayTag(int[] data) implements Tag {
    public int[] getAsIntArray() { return data; }
    public byte getId() { return 11; }
    public IntArrayTag copy() { return new IntArrayTag(data.clone()); }

    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Gives [I;1, 2]; Minecraft prints [I;1,2].
     */
    @Override public String toString() { return "[I;" + Arrays.toString(data).substring(1); }
}
