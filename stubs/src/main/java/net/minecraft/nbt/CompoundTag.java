// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.CompoundTag).
package net.minecraft.nbt;

import com.mojang.serialization.*;
import java.io.*;
import java.util.*;
import org.slf4j.*;

public class CompoundTag implements Tag {
    private static final Logger LOGGER = LoggerFactory.getLogger(CompoundTag.class);
    public static final Codec<CompoundTag> CODEC = Codec.of(
            (o, c) -> DataResult.success(NbtOps.INSTANCE.convertTo(o, c)),
            (o, t) -> o.convertTo(NbtOps.INSTANCE, t) instanceof CompoundTag c
                    ? DataResult.success(c) : DataResult.error(() -> "Not a compound: " + t));
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return 10; }

    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.put(k, v.copy()));
        return c;
    }

    public Tag put(String k, Tag value) { return tags.put(k, value); }
    public void putByte(String k, byte v) { put(k, new ByteTag(v)); }
    public void putInt(String k, int v) { put(k, new IntTag(v)); }
    public void putLong(String k, long v) { put(k, new LongTag(v)); }
    public void putFloat(String k, float v) { put(k, new FloatTag(v)); }
    public void putDouble(String k, double v) { put(k, new DoubleTag(v)); }
    public void putString(String k, String v) { put(k, new StringTag(v)); }
    public void putBoolean(String k, boolean v) { putByte(k, (byte) (v ? 1 : 0)); }
    public Tag get(String k) { return tags.get(k); }
    public boolean contains(String k) { return tags.containsKey(k); }
    public Set<String> keySet() { return tags.keySet(); }
    public int size() { return tags.size(); }
    private Optional<Tag> tag(String k) { return Optional.ofNullable(tags.get(k)); }
    private Optional<Number> num(String k) { return tag(k).flatMap(Tag::asNumber); }
    public Optional<Byte> getByte(String k) { return num(k).map(Number::byteValue); }
    public Optional<Boolean> getBoolean(String k) { return num(k).map(n -> n.byteValue() != 0); }
    public Optional<Integer> getInt(String k) { return num(k).map(Number::intValue); }
    public Optional<Long> getLong(String k) { return num(k).map(Number::longValue); }
    public Optional<Double> getDouble(String k) { return num(k).map(Number::doubleValue); }
    public Optional<String> getString(String k) { return tag(k).flatMap(Tag::asString); }
    public Optional<CompoundTag> getCompound(String k) { return tag(k).flatMap(Tag::asCompound); }
    public Optional<ListTag> getList(String k) { return tag(k).flatMap(Tag::asList); }
    public byte getByteOr(String k, byte d) { return getByte(k).orElse(d); }
    public boolean getBooleanOr(String k, boolean d) { return getBoolean(k).orElse(d); }
    public int getIntOr(String k, int d) { return getInt(k).orElse(d); }
    public long getLongOr(String k, long d) { return getLong(k).orElse(d); }
    public float getFloatOr(String k, float d) { return num(k).map(Number::floatValue).orElse(d); }
    public double getDoubleOr(String k, double d) { return getDouble(k).orElse(d); }
    public String getStringOr(String k, String d) { return getString(k).orElse(d); }
    public CompoundTag getCompoundOrEmpty(String k) { return getCompound(k).orElseGet(CompoundTag::new); }
    public ListTag getListOrEmpty(String k) { return getList(k).orElseGet(ListTag::new); }
    public <T> Optional<T> read(String k, Codec<T> codec) { return read(k, codec, NbtOps.INSTANCE); }

    public <T> Optional<T> read(String k, Codec<T> codec, DynamicOps<Tag> ops) {
        return tag(k).flatMap(t -> codec.parse(ops, t)
                .resultOrPartial(e -> LOGGER.warn("Failed to read '{}': {}", k, e)));
    }

    public <T> void store(String k, Codec<T> codec, T value) { store(k, codec, NbtOps.INSTANCE, value); }

    public <T> void store(String k, Codec<T> codec, DynamicOps<Tag> ops, T value) {
        // A failed encode is logged and the key left as it was, while Minecraft's store throws
        // instead.
        codec.encodeStart(ops, value).resultOrPartial(e -> LOGGER.warn("Failed to store '{}': {}", k, e))
                .ifPresent(t -> put(k, t));
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (e.getValue() == EndTag.INSTANCE) continue; // its type byte would end the compound
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * No size or depth limit is checked here, unlike Minecraft's reader, which counts bytes and
     * nesting as it reads.
     */
    static CompoundTag read(DataInput in) throws IOException {
        CompoundTag c = new CompoundTag();
        for (byte id; (id = in.readByte()) != 0; ) {
            String k = in.readUTF();
            c.put(k, NbtIo.readTag(id, in));
        }
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringJoiner j = new StringJoiner(",", "{", "}");
        tags.forEach((k, v) -> j.add((k.matches("[\\w.+-]+") ? k : StringTag.quote(k)) + ":" + v));
        return j.toString();
    }
}
