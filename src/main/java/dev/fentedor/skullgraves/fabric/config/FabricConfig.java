/*
 * Loads the server and client settings from two separate JSON files in the Fabric config directory
 * and pushes them into SkullgravesConfig. read() deserializes an existing file into its shape
 * class, or writes that shape's defaults to disk. apply() on the shape then validates each
 * numeric, enum and list value: out-of-range ints, and doubles that are out of range or not
 * finite, revert to their defaults, and null enums take the default. The dimension list is
 * filtered to valid ids, while booleans pass through unchanged. loadServer and loadClient each do
 * one independent read-and-apply pass.
 */
package dev.fentedor.skullgraves.fabric.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import dev.fentedor.skullgraves.SkullgravesConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

/**
 * Minimal gson-backed config — one file per concern.
 * Missing or empty files are written with defaults; unreadable ones fall back to defaults.
 */
public final class FabricConfig {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing only shapes the defaults file written to disk; reading accepts any JSON
     * layout.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static void loadServer() {
        read("skullgraves-server.json", new ServerData(), ServerData.class).apply();
    }

    public static void loadClient() {
        read("skullgraves-client.json", new ClientData(), ClientData.class).apply();
    }

    /**
     * A file that exists and parses to a non-null object is returned as is. An empty file parses
     * to null in Gson and falls through to being rewritten with defaults. A parse failure (Gson's
     * syntax exception is a RuntimeException) or an IO failure is logged, and the in-memory
     * defaults are returned without touching the file.
     */
    private static <T> T read(String fileName, T defaults, Class<T> type) {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(fileName);
        try {
            // Creates the config directory if it is absent, so the defaults file can be written on
            // first run.
            Files.createDirectories(path.getParent());

            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path)) {
                    T loaded = GSON.fromJson(reader, type);
                    if (loaded != null) {
                        return loaded;
                    }
                }
            }

            // Reached only when the file is missing or empty; it is overwritten with the defaults
            // object.
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(defaults, writer);
            }
        } catch (IOException | RuntimeException e) {
            // A failure while writing the defaults also ends here, but the defaults are still
            // returned and applied.
            LOGGER.error("Could not load {} config; using defaults", fileName, e);
        }

        return defaults;
    }

    // ---- file shapes ----

    private static final class ServerData {
        boolean enabled = true;
        boolean respectKeepInventory = true;
        boolean anyoneCanCollect = false;
        boolean opsCanCollect = true;
        boolean creativeCanCollect = true;
        boolean breakable = true;
        List<String> dimensionBlacklist = new ArrayList<>();
        double maxCollectDistance = 64.0;
        double maxArcOffset = 1.5;
        int skullHealth = 30;
        /**
         * Zero is the default for protectionTimer, gravesPerPlayer and despawnTime, and each range
         * check accepts it.
         */
        int protectionTimer = 0;
        int healDelaySeconds = 15;
        int healSecondsPerPoint = 2;
        int gravesPerPlayer = 0;
        int despawnTime = 0;
        int flightTicks = 20;
        int staggerTicks = 2;
        int maxXpFlyers = 8;
        int maxConcurrentFlyers = 24;
        /**
         * Gson reads an unknown enum name as null, which apply() replaces with this same default.
         */
        SkullgravesConfig.OverflowBehavior overflowBehavior = SkullgravesConfig.OverflowBehavior.BREAK_OLDEST;
        SkullgravesConfig.XpMode xpMode = SkullgravesConfig.XpMode.FULL_TOTAL;

        /**
         * Arguments follow the Server constructor order, not the field order, and the drops
         * priority is fixed at LOWEST rather than read from the file. For example, a
         * maxCollectDistance of 300 exceeds 256, so 64.0 is used, and a flightTicks of 2 is below
         * 4, so 20 is used.
         */
        void apply() {
            SkullgravesConfig.applyServer(new SkullgravesConfig.Server(
                    enabled, respectKeepInventory, SkullgravesConfig.DropsPriority.LOWEST,
                    safeDimensions(dimensionBlacklist),
                    anyoneCanCollect, opsCanCollect, creativeCanCollect, finiteRange(maxCollectDistance, 4.0, 256.0, 64.0), breakable,
                    range(skullHealth, 1, 1_000, 30), range(protectionTimer, 0, Integer.MAX_VALUE, 0),
                    range(healDelaySeconds, 0, 3_600, 15), range(healSecondsPerPoint, 0, 3_600, 2),
                    range(gravesPerPlayer, 0, 1_000, 0),
                    fallback(overflowBehavior, SkullgravesConfig.OverflowBehavior.BREAK_OLDEST), range(despawnTime, 0, Integer.MAX_VALUE, 0),
                    fallback(xpMode, SkullgravesConfig.XpMode.FULL_TOTAL),
                    range(flightTicks, 4, 200, 20), range(staggerTicks, 0, 40, 2),
                    finiteRange(maxArcOffset, 0.0, 8.0, 1.5), range(maxXpFlyers, 1, 64, 8),
                    range(maxConcurrentFlyers, 1, 256, 24)));
        }
    }

    private static final class ClientData {
        double spinDegreesPerTick = 3.0;
        double particleDensity = 1.0;
        double proximityTrailRange = 7.0;
        boolean showNameTag = true;
        boolean wavyNameTag = true;
        boolean playSounds = true;
        boolean showProximityTrail = true;

        /**
         * spinDegreesPerTick may be negative down to -30; a non-finite value reverts to 3.0.
         */
        void apply() {
            SkullgravesConfig.applyClient(new SkullgravesConfig.Client(
                    finiteRange(spinDegreesPerTick, -30.0, 30.0, 3.0), showNameTag, wavyNameTag,
                    finiteRange(particleDensity, 0.0, 4.0, 1.0), playSounds, showProximityTrail,
                    finiteRange(proximityTrailRange, 0.0, 32.0, 7.0)));
        }
    }

    /**
     * Inclusive at both ends: range(1000, 1, 1000, 30) keeps 1000, while range(1001, 1, 1000, 30)
     * gives 30.
     */
    private static int range(int value, int min, int max, int fallback) {
        return value >= min && value <= max ? value : fallback;
    }

    /**
     * Inclusive bounds with a finiteness check first; for example, finiteRange(0.0, 0.0, 8.0, 1.5)
     * keeps 0.0, and infinity yields 1.5.
     */
    private static double finiteRange(double value, double min, double max, double fallback) {
        return Double.isFinite(value) && value >= min && value <= max ? value : fallback;
    }

    private static <T> T fallback(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * A null list, such as from a JSON null, becomes empty. Null entries and ids rejected by
     * isValidDimensionId are dropped, and Stream.toList() returns an unmodifiable list.
     */
    private static List<String> safeDimensions(List<String> values) {
        if (values == null) {
            return List.of();
        }
        return values.stream().filter(id -> id != null && SkullgravesConfig.isValidDimensionId(id)).toList();
    }

    private FabricConfig() {
    }
}
