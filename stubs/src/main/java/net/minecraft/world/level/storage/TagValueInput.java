// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.storage.TagValueInput): a ValueInput reading a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;

public class TagValueInput implements ValueInput {
    private final CompoundTag tag;
    private final DynamicOps<Tag> ops;

    private TagValueInput(CompoundTag tag, DynamicOps<Tag> ops) {
        this.tag = tag;
        this.ops = ops;
    }

    /**
     * Takes no problem reporter, unlike the game's create, which also needs one.
     */
    public static ValueInput create(HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(tag, RegistryOps.create(NbtOps.INSTANCE, registries));
    }

    @Override public <T> Optional<T> read(String key, Codec<T> codec) { return tag.read(key, codec, ops); }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return tag.getList(key).map(l -> {
            List<T> out = new ArrayList<>();
            // Elements the codec cannot parse are dropped with no report, whereas the game's input
            // reports each such failure to the problem reporter it was created with.
            for (Tag t : l) codec.parse(ops, t).result().ifPresent(out::add);
            return wrap(out);
        });
    }

    @Override public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) { return list(key, codec).orElseGet(() -> wrap(List.of())); }

    private static <T> TypedInputList<T> wrap(List<T> values) {
        return new TypedInputList<>() {
            @Override public boolean isEmpty() { return values.isEmpty(); }
            @Override public Stream<T> stream() { return values.stream(); }
            @Override public Iterator<T> iterator() { return values.iterator(); }
        };
    }

    @Override public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
    @Override public byte getByteOr(String key, byte fallback) { return tag.getByteOr(key, fallback); }
    @Override public Optional<Integer> getInt(String key) { return tag.getInt(key); }
    @Override public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    @Override public Optional<Long> getLong(String key) { return tag.getLong(key); }
    @Override public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }
    @Override public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
    @Override public Optional<String> getString(String key) { return tag.getString(key); }
    @Override public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }
}
