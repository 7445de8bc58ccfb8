// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.storage.TagValueOutput): a ValueOutput writing into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;
    private final DynamicOps<Tag> ops;

    private TagValueOutput(CompoundTag tag, DynamicOps<Tag> ops) {
        this.tag = tag;
        this.ops = ops;
    }

    public static TagValueOutput createWithContext(HolderLookup.Provider registries) {
        return new TagValueOutput(new CompoundTag(), RegistryOps.create(NbtOps.INSTANCE, registries));
    }

    public CompoundTag buildResult() { return tag; }

    @Override public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    @Override public void putByte(String key, byte value) { tag.putByte(key, value); }
    @Override public void putInt(String key, int value) { tag.putInt(key, value); }
    @Override public void putLong(String key, long value) { tag.putLong(key, value); }
    @Override public void putFloat(String key, float value) { tag.putFloat(key, value); }
    @Override public void putDouble(String key, double value) { tag.putDouble(key, value); }
    @Override public void putString(String key, String value) { tag.putString(key, value); }
    @Override public <T> void store(String key, Codec<T> codec, T value) { tag.store(key, codec, ops, value); }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        tag.put(key, list);
        return new TypedOutputList<>() {
            // A value the codec cannot encode is dropped silently and the list stays shorter,
            // whereas the game's output reports the failure to its problem reporter.
            @Override public void add(T value) { codec.encodeStart(ops, value).result().ifPresent(list::add); }
            @Override public boolean isEmpty() { return list.isEmpty(); }
        };
    }
}
