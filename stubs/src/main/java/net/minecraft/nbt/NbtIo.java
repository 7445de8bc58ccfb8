// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.NbtIo).
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Root: type byte 10, empty name, compound payload; gzip for the compressed forms. */
public final class NbtIo {
    private NbtIo() {}

    /**
     * The accounter is ignored, so no nesting depth is checked; the game's unlimitedHeap quota
     * still caps depth at 512.
     */
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (var in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            return read(in);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (var out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            write(tag, out);
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id != 10) throw new IOException("Root tag must be a compound, got type " + id);
        in.readUTF();
        return CompoundTag.read(in);
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.write(out);
    }

    static Tag readTag(byte id, DataInput in) throws IOException {
        switch (id) {
            case 0: return EndTag.INSTANCE;
            case 1: return new ByteTag(in.readByte());
            case 2: return new ShortTag(in.readShort());
            case 3: return new IntTag(in.readInt());
            case 4: return new LongTag(in.readLong());
            case 5: return new FloatTag(in.readFloat());
            case 6: return new DoubleTag(in.readDouble());
            case 8: return new StringTag(in.readUTF());
            case 9: return ListTag.read(in);
            case 10: return CompoundTag.read(in);
        }
        int n = in.readInt();
        if (n < 0 || id > 12 || id < 7) throw new IOException("Bad tag type " + id + " / length " + n);
        if (id == 7) {
            byte[] b = new byte[n];
            in.readFully(b);
            return new ByteArrayTag(b);
        }
        if (id == 11) {
            int[] a = new int[n];
            for (int i = 0; i < n; i++) a[i] = in.readInt();
            return new IntArrayTag(a);
        }
        long[] a = new long[n];
        for (int i = 0; i < n; i++) a[i] = in.readLong();
        return new LongArrayTag(a);
    }
}
