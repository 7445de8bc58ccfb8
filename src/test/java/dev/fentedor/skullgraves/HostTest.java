package dev.fentedor.skullgraves;

import dev.fentedor.skullgraves.fabric.config.FabricConfig;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;
import dev.fentedor.skullgraves.store.GraveStore;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Host;

/**
 * Runs the mod in the stand-in host as a player would: a fresh game folder per test, default
 * settings, console lines through {@link Host#run}.
 */
public abstract class HostTest {

    @TempDir
    protected Path gameDir;
    protected Host host;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Holds the real standard error so each byte can still be shown and stopHost can put it back.
     */
    private PrintStream err;

    @BeforeEach
    void startHost() {
        // The log (standard error) is kept for log() and still shown.
        err = System.err;
        // Every byte goes both to the log buffer and to the real stream. Autoflush is on, so lines
        // appear as they are written.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(final int b) {
                log.write(b);
                err.write(b);
            }
        }, true));
        host = new Host(gameDir, true);
        // The entrypoints run once per JVM; loading again gives each test the default settings.
        FabricConfig.loadServer();
        FabricConfig.loadClient();
    }

    @AfterEach
    void stopHost() {
        // A test may have stopped the host itself, so it is stopped only if it still runs.
        if (!host.isStopped()) {
            host.stop();
        }
        // Restored only after stopping, so shutdown lines still reach log().
        System.setErr(err);
    }

    /** Everything logged since the test began. */
    protected String log() {
        return log.toString();
    }

    /** Stops the server and starts it again on the same game folder. */
    protected void restart() {
        host.stop();
        // Same game folder, so anything the server saved is read back on start.
        host = new Host(gameDir, true);
    }

    /** Runs console lines in order; returns everything they printed. */
    protected List<String> run(final String... lines) {
        final List<String> out = new ArrayList<>();
        for (final String line : lines) {
            out.addAll(host.run(line));
        }
        return out;
    }

    protected ServerPlayer player(final String name) {
        // Null when no player of that name is online.
        return host.server().getPlayerList().getPlayerByName(name);
    }

    protected GraveStore store() {
        return GraveStore.get(host.server());
    }

    /** Every loaded entity of that class, in every dimension. */
    protected <T extends Entity> List<T> entities(final Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (final ServerLevel level : host.server().getAllLevels()) {
            for (final Entity entity : level.getEntities()) {
                // Entities already flagged removed but still listed are left out.
                if (type.isInstance(entity) && !entity.isRemoved()) {
                    found.add(type.cast(entity));
                }
            }
        }
        return found;
    }

    /** How often the overworld has played that sound. */
    protected long sounds(final String path) {
        // Matches the sound's path only, so sounds in different namespaces with the same path
        // count together.
        return host.server().overworld().soundLog().stream().filter(s -> s.sound().getPath().equals(path)).count();
    }

    protected List<SkullGraveEntity> graves() {
        return entities(SkullGraveEntity.class);
    }
}
