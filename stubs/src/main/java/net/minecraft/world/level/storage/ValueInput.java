// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.storage.ValueInput): where an object reads its saved fields.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Declares only part of the game's ValueInput, which also reads child objects, for one.
 */
public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);
    <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec);
    <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec);
    boolean getBooleanOr(String key, boolean fallback);
    byte getByteOr(String key, byte fallback);
    Optional<Integer> getInt(String key);
    int getIntOr(String key, int fallback);
    Optional<Long> getLong(String key);
    float getFloatOr(String key, float fallback);
    double getDoubleOr(String key, double fallback);
    Optional<String> getString(String key);
    String getStringOr(String key, String fallback);

    interface TypedInputList<T> extends Iterable<T> {
        boolean isEmpty();
        Stream<T> stream();
    }
}
