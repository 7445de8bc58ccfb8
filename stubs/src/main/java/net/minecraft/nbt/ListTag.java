// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.ListTag).
package net.minecraft.nbt;

import java.io.*;
import java.util.*;
import java.util.stream.Stream;

/** Elements may be of mixed types; such lists are written as lists of {"": element} compounds. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public byte getId() { return 9; }
    public Tag get(int i) { return list.get(i); }
    public int size() { return list.size(); }
    public void add(int i, Tag t) { list.add(i, t); }

    public ListTag copy() {
        ListTag l = new ListTag();
        list.forEach(t -> l.add(t.copy()));
        return l;
    }

    public CompoundTag getCompoundOrEmpty(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public Stream<CompoundTag> compoundStream() { return list.stream().flatMap(t -> t.asCompound().stream()); }

    private static boolean isWrapper(Tag t) { return t instanceof CompoundTag c && c.size() == 1 && c.contains(""); }

    public void write(DataOutput out) throws IOException {
        boolean wrap = list.stream().anyMatch(t -> t.getId() != list.get(0).getId() || isWrapper(t));
        out.writeByte(list.isEmpty() ? 0 : wrap ? 10 : list.get(0).getId());
        out.writeInt(list.size());
        for (Tag t : list) {
            if (wrap) {
                CompoundTag c = new CompoundTag();
                c.put("", t);
                t = c;
            }
            t.write(out);
        }
    }

    static ListTag read(DataInput in) throws IOException {
        byte id = in.readByte();
        ListTag l = new ListTag();
        // A type byte of 0 with a positive count yields EndTag elements here, where the game
        // rejects the list as missing its element type.
        for (int n = in.readInt(); n > 0; n--) {
            Tag t = NbtIo.readTag(id, in);
            l.add(isWrapper(t) ? ((CompoundTag) t).get("") : t);
        }
        return l;
    }
}
