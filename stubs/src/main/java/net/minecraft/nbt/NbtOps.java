// Stand-in for Minecraft 1.21.11 (net.minecraft.nbt.NbtOps).
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.*;
import java.util.*;
import java.util.stream.*;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    private static <R> DataResult<R> found(Optional<R> value, String what, Tag t) {
        return value.map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not " + what + ": " + t));
    }

    public Tag empty() { return EndTag.INSTANCE; }

    /**
     * The game's NbtOps turns every number into a DoubleTag here, while this stub keeps the boxed
     * type, so an Integer gives an IntTag.
     */
    public Tag createNumeric(Number n) {
        return switch (n) {
            case Byte b -> new ByteTag(b);
            case Short s -> new ShortTag(s);
            case Integer i -> new IntTag(i);
            case Long l -> new LongTag(l);
            case Float f -> new FloatTag(f);
            default -> new DoubleTag(n.doubleValue());
        };
    }

    public Tag createInt(int i) { return new IntTag(i); }
    public Tag createFloat(float f) { return new FloatTag(f); }
    public Tag createDouble(double d) { return new DoubleTag(d); }
    public Tag createString(String s) { return new StringTag(s); }
    public DataResult<Number> getNumberValue(Tag t) { return found(t.asNumber(), "a number", t); }
    public DataResult<String> getStringValue(Tag t) { return found(t.asString(), "a string", t); }

    public Tag createList(Stream<Tag> elements) {
        ListTag l = new ListTag();
        elements.forEach(l::add);
        return l;
    }

    public DataResult<Stream<Tag>> getStream(Tag t) {
        return found(Optional.ofNullable(switch (t) {
            case ListTag l -> l.stream();
            case ByteArrayTag a -> {
                byte[] b = a.getAsByteArray();
                yield IntStream.range(0, b.length).mapToObj(i -> new ByteTag(b[i]));
            }
            case IntArrayTag a -> Arrays.stream(a.getAsIntArray()).mapToObj(IntTag::new);
            case LongArrayTag a -> Arrays.stream(a.getAsLongArray()).mapToObj(LongTag::new);
            default -> null;
        }).map(s -> s.map(Tag.class::cast)), "a list", t);
    }

    /** Non-string keys are stored under their SNBT text. */
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag c = new CompoundTag();
        entries.forEach(p -> c.put(p.getFirst().asString().orElseGet(p.getFirst()::toString), p.getSecond()));
        return c;
    }

    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag t) {
        return found(t.asCompound(), "a compound", t)
                .map(c -> c.keySet().stream().map(k -> Pair.of(new StringTag(k), c.get(k))));
    }

    public Tag createIntList(IntStream ints) { return new IntArrayTag(ints.toArray()); }

    public DataResult<IntStream> getIntStream(Tag t) {
        return getStream(t).flatMap(s -> {
            List<Tag> l = s.toList();
            return l.stream().allMatch(NumericTag.class::isInstance)
                    ? DataResult.success(l.stream().mapToInt(e -> ((NumericTag) e).box().intValue()))
                    : DataResult.error(() -> "Not an int list: " + t);
        });
    }

    public Tag emptyMap() { return new CompoundTag(); }

    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag || map == EndTag.INSTANCE)) return DataResult.error(() -> "Not a compound: " + map);
        return found(key.asString(), "a string key", key).map(k -> {
            CompoundTag c = new CompoundTag();
            if (map instanceof CompoundTag m) m.keySet().forEach(n -> c.put(n, m.get(n)));
            c.put(k, value);
            return c;
        });
    }

    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> out, Tag t) {
        if (out.empty() == EndTag.INSTANCE) return (U) t; // out builds tags too (this, or ops delegating to it)
        return switch (t) {
            case EndTag e -> out.empty();
            case NumericTag n -> out.createNumeric(n.box()); // the boxed type picks the tag type
            case StringTag s -> out.createString(s.value());
            case IntArrayTag a -> out.createIntList(Arrays.stream(a.getAsIntArray()));
            case CompoundTag c -> out.createMap(c.keySet().stream()
                    .map(k -> Pair.of(out.createString(k), convertTo(out, c.get(k)))));
            // Byte and long arrays leave as plain lists here; the game's NbtOps hands them to
            // createByteList and createLongList instead.
            default -> out.createList(getStream(t).getOrThrow().map(e -> convertTo(out, e)));
        };
    }
}
