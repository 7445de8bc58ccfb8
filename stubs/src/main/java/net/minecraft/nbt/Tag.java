// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.Tag).
package net.minecraft.nbt;

import java.io.*;
import java.util.Optional;

public interface Tag {
    byte getId();
    Tag copy();
    /** Writes the payload only (no id, no name). */
    void write(DataOutput out) throws IOException;

    default Optional<Number> asNumber() { return this instanceof NumericTag n ? Optional.of(n.box()) : Optional.empty(); }
    default Optional<String> asString() { return this instanceof StringTag s ? Optional.of(s.value()) : Optional.empty(); }
    default Optional<CompoundTag> asCompound() { return this instanceof CompoundTag c ? Optional.of(c) : Optional.empty(); }
    default Optional<ListTag> asList() { return this instanceof ListTag l ? Optional.of(l) : Optional.empty(); }
}
