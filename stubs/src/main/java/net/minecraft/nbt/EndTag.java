// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.EndTag).
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}
    public byte getId() { return 0; }
    public EndTag copy() { return this; }
    public void write(DataOutput out) {}
    @Override public String toString() { return "END"; }
}
