// Stand-in for Minecraft 1.21.11 (net.minecraft.server.MinecraftServer): the in-process server the host drives: three
// levels, one game clock, players, commands, and the world folder (level.dat, data/, dimensions/).
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Where players join and respawn. */
    public static final Vec3 WORLD_SPAWN = new Vec3(0.5, 64, 0.5);
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList;
    private final Commands commands;
    private Consumer<String> output = System.out::println;
    private long gameTime;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        playerList = new PlayerList(this);
        commands = new Commands(Commands.CommandSelection.DEDICATED, new CommandBuildContext(registryAccess()));
    }

    public Path getWorldDir() { return worldDir; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }
    /**
     * This is always the built-in registries, while a Minecraft server's registry access also
     * holds data-pack content.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }
    public Set<ResourceKey<Level>> levelKeys() { return Collections.unmodifiableSet(levels.keySet()); }
    public GameRules getGameRules() { return gameRules; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    /** Stand-in: the one game clock all levels read. */
    public long getGameTime() { return gameTime; }

    public void setOutput(Consumer<String> output) { this.output = output; }
    /** Stand-in: a line of server output (messages, command feedback). */
    public void output(String line) { output.accept(line); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), WORLD_SPAWN, null, PermissionSet.ofLevel(4), "Server");
    }

    /** Reads level.dat (if any) and loads the spawn chunks. */
    public void start() {
        // No SERVER_STARTING or SERVER_STARTED event fires here, unlike on a Fabric server.
        Path file = getWorldPath(LevelResource.LEVEL_DATA_FILE);
        if (Files.isRegularFile(file)) {
            try {
                CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                gameTime = tag.getLongOr("GameTime", 0);
                gameRules.load(tag.getCompoundOrEmpty("GameRules"));
                CompoundTag blocks = tag.getCompoundOrEmpty("Blocks");
                // Blocks are kept in level.dat per dimension, not in region files.
                for (ServerLevel level : levels.values()) level.terrain().load(blocks.getListOrEmpty(level.dimension().identifier().toString()));
                // Ops come from level.dat here, while Minecraft keeps them in ops.json.
                playerList.loadOps(tag.getListOrEmpty("Ops"));
            } catch (IOException e) {
                LOGGER.error("Could not read {}", file, e);
            }
        }
        for (ServerLevel level : levels.values()) level.updateChunks();
    }

    /** One tick: the clock advances, every level ticks, then END_SERVER_TICK fires. */
    public void tickServer() {
        // Only END_SERVER_TICK fires; Fabric's START_SERVER_TICK and per-world tick events do not.
        gameTime++;
        for (ServerLevel level : levels.values()) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Writes every level's entities and saved data, then level.dat. */
    public void saveEverything() {
        for (ServerLevel level : levels.values()) level.save();
        CompoundTag tag = new CompoundTag();
        tag.putLong("GameTime", gameTime);
        tag.put("GameRules", gameRules.save());
        CompoundTag blocks = new CompoundTag();
        for (ServerLevel level : levels.values()) blocks.put(level.dimension().identifier().toString(), level.terrain().save());
        tag.put("Blocks", blocks);
        tag.put("Ops", playerList.saveOps());
        try {
            Files.createDirectories(worldDir);
            NbtIo.writeCompressed(tag, getWorldPath(LevelResource.LEVEL_DATA_FILE));
        } catch (IOException e) {
            LOGGER.error("Could not write level.dat", e);
        }
    }

    /** Disconnects everyone (DISCONNECT fires), saves, then SERVER_STOPPED fires. */
    public void stop() {
        // SERVER_STOPPING does not fire before the players leave, unlike on Fabric.
        playerList.removeAll();
        saveEverything();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
