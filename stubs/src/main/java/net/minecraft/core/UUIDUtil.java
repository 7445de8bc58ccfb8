// Stand-in for Minecraft 1.21.11 (net.minecraft.core.UUIDUtil).
package net.minecraft.core;

import com.mojang.serialization.*;
import java.util.UUID;
import java.util.stream.IntStream;

public final class UUIDUtil {
    /** 4 ints, most significant first; decoding also takes the string form. */
    public static final Codec<UUID> CODEC = Codec.of(
            (o, u) -> DataResult.success(o.createIntList(IntStream.of(uuidToIntArray(u)))),
            (o, t) -> {
                int[] a = o.getIntStream(t).map(IntStream::toArray).result().orElse(new int[0]);
                // Minecraft's CODEC takes only the four-int form, and its LENIENT_CODEC also takes
                // strings.
                if (a.length == 4) return DataResult.success(uuidFromIntArray(a));
                try {
                    return DataResult.success(UUID.fromString(o.getStringValue(t).getOrThrow()));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Not a UUID: " + t);
                }
            });

    private UUIDUtil() {}

    public static int[] uuidToIntArray(UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        return new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
}
