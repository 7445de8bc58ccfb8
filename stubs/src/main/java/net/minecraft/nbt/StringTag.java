// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.StringTag).
package net.minecraft.nbt;

import java.io.*;

public record StringTag(String value) implements Tag {
    public byte getId() { return 8; }
    public StringTag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public String toString() { return quote(value); }

    /**
     * Always uses double quotes; the game switches to single quotes when the first quote character
     * in the text is a double quote.
     */
    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
