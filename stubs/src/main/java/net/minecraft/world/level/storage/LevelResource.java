// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.storage.LevelResource): a well-known path in the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource LEVEL_DATA_FILE = new LevelResource("level.dat");
    public static final LevelResource DATA = new LevelResource("data");
}
