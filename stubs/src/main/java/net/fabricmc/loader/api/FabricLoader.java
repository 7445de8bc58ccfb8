// Stand-in for Fabric Loader (net.fabricmc.loader.api.FabricLoader): the game and config folders.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("").toAbsolutePath();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    /** Stand-in: the host sets the game folder before the entrypoints run. */
    public static void setGameDir(Path dir) { INSTANCE.gameDir = dir.toAbsolutePath(); }

    /**
     * Not created here, unlike Fabric Loader.
     */
    public Path getConfigDir() { return gameDir.resolve("config"); }
}
