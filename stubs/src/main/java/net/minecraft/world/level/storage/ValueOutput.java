// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.storage.ValueOutput): where an object writes its saved fields.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/**
 * Lacks the game's ValueOutput child-object writers, among others.
 */
public interface ValueOutput {
    void putBoolean(String key, boolean value);
    void putByte(String key, byte value);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putFloat(String key, float value);
    void putDouble(String key, double value);
    void putString(String key, String value);
    <T> void store(String key, Codec<T> codec, T value);

    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    interface TypedOutputList<T> {
        void add(T value);
        boolean isEmpty();
    }
}
