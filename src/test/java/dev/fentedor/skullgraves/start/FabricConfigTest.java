/*
 * Tests FabricConfig's loading of the server and client JSON files, which it writes into the
 * host's game directory and then reads back through the static SkullgravesConfig fields. It covers
 * per-value fallbacks, a malformed file and an empty one.
 */
package dev.fentedor.skullgraves.start;

import static org.junit.jupiter.api.Assertions.*;

import dev.fentedor.skullgraves.HostTest;
import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.fabric.config.FabricConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** FabricConfig's fallback rules for the server and client files. */
class FabricConfigTest extends HostTest {

    private Path write(final String name, final String text) throws Exception {
        return Files.writeString(gameDir.resolve("config/skullgraves-" + name + ".json"), text);
    }

    /** Out-of-range, NaN and unknown values become defaults (not clamped); bad dimension ids drop. */
    @Test
    void invalidValuesFallBackToDefaults() throws Exception {
        // Traced: skullHealth 0 is out of range and becomes 30, while 1000 graves is accepted; NaN
        // becomes 64.0, the unknown xpMode becomes FULL_TOTAL, and "Bad Id" and null leave the
        // blacklist.
        write("server", """
                {"skullHealth": 0, "gravesPerPlayer": 1000, "maxCollectDistance": NaN, "xpMode": "ALL",
                 "dimensionBlacklist": ["minecraft:the_nether", "Bad Id", null]}""");
        // A negative spin is kept as given, while range 33 falls back to 7.0.
        write("client", "{\"spinDegreesPerTick\": -3.0, \"proximityTrailRange\": 33}");
        FabricConfig.loadServer();
        FabricConfig.loadClient();
        assertEquals(30, SkullgravesConfig.skullHealth);
        assertEquals(1000, SkullgravesConfig.gravesPerPlayer);
        assertEquals(64.0, SkullgravesConfig.maxCollectDistance);
        assertEquals(SkullgravesConfig.XpMode.FULL_TOTAL, SkullgravesConfig.xpMode);
        assertEquals(Set.of("minecraft:the_nether"), SkullgravesConfig.dimensionBlacklist);
        assertEquals(-3.0, SkullgravesConfig.spinDegreesPerTick);
        assertEquals(7.0, SkullgravesConfig.proximityTrailRange);
    }

    /** A malformed file is logged and kept, and defaults are used; an empty file is rewritten with defaults. */
    @Test
    void malformedFileKeptAndEmptyFileRewritten() throws Exception {
        final String bad = "{\"spinDegreesPerTick\": 9.0,, oops";
        final Path client = write("client", bad);
        final Path server = write("server", "");
        // The file's own value is also 9.0, so reading 3.0 afterwards shows that nothing of the
        // malformed file was used and the in-memory value was reset to the default.
        SkullgravesConfig.spinDegreesPerTick = 9.0;
        FabricConfig.loadClient();
        FabricConfig.loadServer();
        assertTrue(log().contains("Could not load skullgraves-client.json"));
        assertEquals(bad, Files.readString(client));
        assertEquals(3.0, SkullgravesConfig.spinDegreesPerTick);
        // The empty server file now holds the default health of 30.
        assertTrue(Files.readString(server).contains("\"skullHealth\": 30"));
    }
}
