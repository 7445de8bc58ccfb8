// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.chunk.LevelChunk): a loaded 16x16 column of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    private final ChunkPos pos;

    /**
     * Ignores level, unlike Minecraft.
     */
    public LevelChunk(Level level, ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }
}
