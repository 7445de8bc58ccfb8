// Stand-in for Minecraft 1.21.11 (net.minecraft.network.codec.ByteBufCodecs), written from the mod's calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((b, v) -> wrap(b).writeVarInt(v), b -> wrap(b).readVarInt());

    /** A VAR_INT size, then the elements. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((b, list) -> {
            VAR_INT.encode(b, list.size());
            for (V v : list) codec.encode(b, v);
        }, b -> {
            int n = VAR_INT.decode(b);
            // Capacity comes straight from the read count; the game caps the initial size at
            // 65536.
            List<V> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(codec.decode(b));
            return list;
        });
    }

    private static FriendlyByteBuf wrap(ByteBuf b) { return b instanceof FriendlyByteBuf f ? f : new FriendlyByteBuf(b); }
}
